/*
 * Renders WegQueryDetailItem records as rows of wegpay_query_list_item and caches each row's views
 * in a QueryDetailHolder tag. Each row shows a title, the total and a status text. Position 0 is
 * styled apart: white background, visible marker and not clickable. Every other row is grey and
 * clickable, with its marker hidden.
 */
package com.cmcc.wificity.wegpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.wificity.wegpay.R;
import com.cmcc.wificity.wegpay.bean.WegQueryDetailItem;

import java.util.List;

public final class QueryDetailAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<WegQueryDetailItem> items;
	
	public QueryDetailAdapter(Context context, List<WegQueryDetailItem> details) {
		inflater = LayoutInflater.from(context);
		this.items = details;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		QueryDetailHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wegpay_query_list_item, null);
			holder = new QueryDetailHolder();
			holder.marker = (ImageView) convertView.findViewById(R.id.wegpay_query_arrow);
			holder.month = (TextView) convertView.findViewById(R.id.wegpay_query_month);
			holder.total = (TextView) convertView.findViewById(R.id.wegpay_query_money);
			holder.status = (TextView) convertView.findViewById(R.id.wegpay_query_status);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.wegpay_query_rl);
			convertView.setTag(holder);
		} else {
			holder = (QueryDetailHolder) convertView.getTag();
		}
		
		if (items.size() > 0) {
			// rubbishFee is compared with the text "true"; on a match the row shows typeName,
			// otherwise month, and a null rubbishFee throws NullPointerException.
			if (items.get(position).rubbishFee.equals("true")) {
				holder.month.setText(items.get(position).typeName);
			} else {
				holder.month.setText(items.get(position).month);
			}
			
			// Only FAIL and HANGUP get a status label; every other status sets empty text, which
			// also clears a label left on a recycled row.
			if (items.get(position).status.equals("FAIL")) {
				holder.status.setText("缴费失败");
			} else if (items.get(position).status.equals("HANGUP")) {
				holder.status.setText("处理中");
			} else {
				holder.status.setText("");
			}
			holder.total.setText(items.get(position).total);
			// Both branches set visibility, background and clickability, so a recycled row that
			// once held position 0 is fully reset when it shows another position.
			if (position == 0) {
				holder.marker.setVisibility(View.VISIBLE);
				holder.container.setBackgroundResource(R.drawable.wegpay_query_list_bg_white);
				convertView.setClickable(false);
			} else {
				holder.marker.setVisibility(View.INVISIBLE);
				holder.container.setBackgroundResource(R.drawable.wegpay_query_list_bg_grey);
				convertView.setClickable(true);
			}
		}
		return convertView;
	}
}
