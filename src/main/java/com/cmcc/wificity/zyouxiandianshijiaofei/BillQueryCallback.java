/*
 * Handles the reply to a bill query for the account tapped in the list. On code "0000" it opens
 * WegQueryActivity with the screen title, the fields of activity.currentBill, and the returned
 * user name and detail items. Otherwise it toasts the server message. onItemClick sets currentBill
 * before sending the request, so it describes the tapped row.
 */
package com.cmcc.wificity.zyouxiandianshijiaofei;

import android.content.Intent;

import com.cmcc.wificity.wegpay.activity.WegQueryActivity;
import com.cmcc.wificity.wegpay.bean.WegQuery;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.toast.CustomToast;
import com.pelvirex.plugin.util.SerializeUtil;

import java.io.Serializable;

final class BillQueryCallback implements ResultCallback {

	final ShuidianfeijiaofeiActivity activity;
	
	BillQueryCallback(ShuidianfeijiaofeiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onStart() {
		activity.showLoading("请求中...");
	}

	@Override
	public final void onSuccess(Object result) {
		WegQuery query = (WegQuery) result;
		activity.dismissLoading();
		if (activity.getActivity() != null && query != null) {
			if (query.code.equals("0000")) {
				Intent intent = new Intent(activity.getActivity(), WegQueryActivity.class);
				intent.putExtra("title", activity.titleView.getText().toString());
				// The extra names differ from the bean fields: userCode carries amount, agencyCode
				// carries code, type carries month and company carries name. This matches the keys
				// onItemClick sends to the server, so the two must change together.
				intent.putExtra("userCode", activity.currentBill.amount);
				intent.putExtra("agencyCode", activity.currentBill.code);
				intent.putExtra("type", activity.currentBill.month);
				intent.putExtra("company", activity.currentBill.name);
				intent.putExtra("userName", query.obj.username);
				
				// The receiver has to read the exact key "detialList".
				SerializeUtil.putExtra(intent, "detialList",(Serializable) query.obj.items);
				activity.startActivity(intent);
			} else {
				CustomToast.makeText(activity.getActivity(), query.msg).show();
			}
		}
	}

	@Override
	public final void onFailure(String errorString) {
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), errorString).show();
		}
	}

	@Override
	public final void onFinish() {
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), "网络错误").show();
		}
	}
}
