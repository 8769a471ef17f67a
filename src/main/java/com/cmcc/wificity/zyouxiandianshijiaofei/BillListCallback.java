/*
 * Applies the reply to the saved-accounts request sent by loadBills. On code "0000" it replaces
 * activity.bills with the returned items. It shows the list and bill grid when there are items, or
 * only the type grid when there are none. A non-"0000" code hides the list, shows the type grid
 * and toasts the server message. onFailure and onFinish also reveal the type grid before
 * dismissing the loading indicator. The bills set here are what later taps and deletes index into.
 */
package com.cmcc.wificity.zyouxiandianshijiaofei;

import android.view.View;

import com.cmcc.wificity.wegpay.adapter.AccountAdapter;
import com.cmcc.wificity.wegpay.bean.BillBean;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.toast.CustomToast;

final class BillListCallback implements ResultCallback {

	final ShuidianfeijiaofeiActivity activity;
	
	BillListCallback(ShuidianfeijiaofeiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onStart() {
		activity.showLoading();
	}

	@Override
	public final void onSuccess(Object result) {
		BillBean bean = (BillBean) result;
		activity.dismissLoading();
		if (activity.getActivity() != null && bean != null) {
			if (bean.code.equals("0000")) {
				// The activity now shares this list object with the reply, so removals in
				// BillDeleteCallback change it in place.
				activity.bills = bean.items;
				if (activity.bills.size() > 0) {
					activity.billListView.setVisibility(View.VISIBLE);
					activity.typeGridView.setVisibility(View.GONE);
					activity.billGridView.setVisibility(View.VISIBLE);
					
					activity.listAdapter = new AccountAdapter(activity.getActivity(),activity.bills);
					activity.billListView.setAdapter(activity.listAdapter);
				} else {
					activity.typeGridView.setVisibility(View.VISIBLE);
					activity.billGridView.setVisibility(View.GONE);
					activity.billListView.setVisibility(View.GONE);
				}
			} else {
				activity.billListView.setVisibility(View.GONE);
				activity.typeGridView.setVisibility(View.VISIBLE);
				activity.billGridView.setVisibility(View.GONE);
				CustomToast.makeText(activity.getActivity(), bean.msg).show();
			}
		}
	}

	@Override
	public final void onFailure(String errorString) {
		// Falls back to the type grid so the user can still add a new account after a failed load.
		activity.typeGridView.setVisibility(View.VISIBLE);
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), errorString).show();
		}
	}

	@Override
	public final void onFinish() {
		activity.typeGridView.setVisibility(View.VISIBLE);
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), "网络错误").show();
		}
	}
}
