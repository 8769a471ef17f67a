/*
 * Feeds a grid from two parallel arrays, where names[i] is the label and icons[i] the drawable
 * resource for cell i. The count comes from names alone, so icons must be at least as long as
 * names or getView throws ArrayIndexOutOfBoundsException. Cells are inflated from
 * wegpay_home_grid_item once, and their views are kept in a GridHolder tag for reuse.
 */
package com.cmcc.wificity.wegpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.wificity.wegpay.R;

public final class GridAdapter extends BaseAdapter {
	private String[] names;
	private int[] icons;
	private LayoutInflater inflater;
	
	public GridAdapter(Context context, String[] names, int[] icons) {
		this.names = names;
		this.icons = icons;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getCount() {
		return names.length;
	}

	@Override
	public final Object getItem(int position) {
		return names[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = inflater.inflate(R.layout.wegpay_home_grid_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.wegpay_home_grid_itme_icon);
			holder.label = (TextView) convertView.findViewById(R.id.wegpay_home_grid_itme_title);
			
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// Both views are set on every call, recycled cells included, so a reused cell never shows
		// another cell's data.
		holder.icon.setImageResource(icons[position]);
		holder.label.setText(names[position]);
		return convertView;
	}
}
