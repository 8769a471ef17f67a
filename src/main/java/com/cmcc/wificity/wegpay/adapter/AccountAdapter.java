/*
 * Binds a list of PayDetailBean records to rows of the wegpay_home_list_item layout. The list is
 * stored as given, not copied, and read on every call. getView inflates a row only when no
 * recycled one is offered and keeps the row's child views in an AccountHolder tag. Each row shows
 * the bean's name, its amount after a fixed label, and an icon chosen by the numeric month field.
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
import com.cmcc.wificity.wegpay.bean.PayDetailBean;
import com.cmcc.wificity.zyouxiandianshijiaofei.ShuidianfeijiaofeiActivity;

import java.util.List;

public final class AccountAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<PayDetailBean> items;
	
	public AccountAdapter(Context context, List<PayDetailBean> accounts) {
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
		AccountHolder holder;
		// A null convertView means nothing can be reused, so the child views are looked up once
		// and cached as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wegpay_home_list_item, null);
			holder = new AccountHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.wegpay_home_list_icon);
			holder.name = (TextView) convertView.findViewById(R.id.wegpay_home_list_company);
			holder.account = (TextView) convertView.findViewById(R.id.wegpay_home_list_userid);
			convertView.setTag(holder);
		} else {
			holder = (AccountHolder) convertView.getTag();
		}
		if (items.size() > 0) {
			holder.name.setText(items.get(position).name);
			holder.account.setText("账号 : " + items.get(position).amount);
			// month is parsed as an int: 1, 2 and 3 pick billTypeIcons[0], [1] and [2]; any other
			// number sets no image, so the view keeps the icon it already had, and non-numeric or
			// null text throws.
			switch (Integer.valueOf(items.get(position).month)) {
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
