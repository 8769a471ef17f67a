/*
 * Handles the agency-list response for WegPayDetailActivity. On a "0000" code it stores the
 * returned items in the activity, preselects the first one, enables the agency chooser and rebinds
 * the dialog's list; any other code shows the server message. It writes the activity's
 * package-private fields directly.
 */
package com.cmcc.wificity.wegpay.activity;

import com.cmcc.wificity.wegpay.adapter.PayTypeAdapter;
import com.cmcc.wificity.wegpay.bean.OrderListBean;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.toast.CustomToast;

final class AgencyListCallback implements ResultCallback<OrderListBean> {
	final WegPayDetailActivity activity;

	AgencyListCallback(WegPayDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(OrderListBean t) {
		// UI work is skipped whenever getActivity() returns null.
		if (activity.getActivity() != null) {
			if (t != null) {
				if (t.code.equals("0000")) {
					activity.orderList = t.items;
					// ll_agencyCode starts with a null listener, so the chooser only opens once a
					// non-empty list has arrived.
					if (activity.orderList.size() != 0) {
						activity.selectedOrderItem = activity.orderList.get(0);
						activity.tv_companyName.setText(activity.selectedOrderItem.name);
						activity.ll_agencyCode.setOnClickListener(activity);
					}
					// The adapter gets the same list object that onItemClick indexes by position,
					// so positions and items stay aligned.
					activity.orderListView.setAdapter(new PayTypeAdapter(
							activity.getActivity(), activity.orderList));// 设置适配器

				} else {
					CustomToast.makeText(activity.getActivity(), t.msg).show();
				}
			}
		}
	}

	@Override
	public void onFailure(String error) {
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), error).show();
		}
	}

	/**
	 * Shows a generic network-error toast whenever it is called, without looking at any result.
	 */
	@Override
	public void onFinish() {
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), "网络错误").show();
		}
	}
}
