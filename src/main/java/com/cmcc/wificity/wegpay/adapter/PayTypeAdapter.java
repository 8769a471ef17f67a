/*
 * Lists OrderItemBean entries as rows of wegpay_dialog_list_item, each with the item's name and an
 * icon from ShuidianfeijiaofeiActivity.billTypeIcons. The given list is stored as is and read on
 * every call. Each row's views are found once and cached in a PayTypeHolder tag on the row. Unlike
 * AccountAdapter, the icon index here comes from the amount field, not month.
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
import com.cmcc.wificity.wegpay.bean.OrderItemBean;
import com.cmcc.wificity.zyouxiandianshijiaofei.ShuidianfeijiaofeiActivity;

import java.util.List;

public final class PayTypeAdapter extends BaseAdapter {	
	private LayoutInflater inflater;
	private List<OrderItemBean> items;
	
	public PayTypeAdapter(Context context, List<OrderItemBean> accounts) {
		inflater = LayoutInflater.from(context);
		this.items = accounts;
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
		PayTypeHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wegpay_dialog_list_item, null);
			holder = new PayTypeHolder();
			holder.label = (TextView) convertView.findViewById(R.id.wegpay_dialog_item_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.wegpay_dialog_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (PayTypeHolder) convertView.getTag();
		}
		
		if (items.size() > 0) {
			holder.label.setText(items.get(position).name);
			// amount is parsed as an int: 1 to 3 select billTypeIcons[0] to [2]; other numbers
			// leave the image unchanged, and non-numeric text throws NumberFormatException.
			switch (Integer.valueOf(items.get(position).amount)) {
			case 1:
				holder.icon.setImageResource(ShuidianfeijiaofeiActivity.billTypeIcons[0]);
				break;
			case 2:
				holder.icon.setImageResource(ShuidianfeijiaofeiActivity.billTypeIcons[1]);
				break;
			case 3:
				holder.icon.setImageResource(ShuidianfeijiaofeiActivity.billTypeIcons[2]);
				break;
			}
		}
		return convertView;
	}
}
