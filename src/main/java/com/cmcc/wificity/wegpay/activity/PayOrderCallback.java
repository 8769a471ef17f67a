/*
 * Handles the order-placement response in WegQueryActivity. On a "0000" code it builds a payment
 * Intent from the returned order id and starts it for a result. onActivityResult answers that by
 * re-querying bills; other codes toast the server message. Loading is shown on start and dismissed
 * in each other method.
 */
package com.cmcc.wificity.wegpay.activity;

import android.content.Intent;

import com.cmcc.wificity.wegpay.bean.PayOrderBean;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.request2.WicityPrefs;
import com.cmcc.wificity.wegpay.toast.CustomToast;

/**
 * @desc 请求下单的回调
 * 
 */
final class PayOrderCallback implements ResultCallback<PayOrderBean> {
	final WegQueryActivity activity;

	PayOrderCallback(WegQueryActivity wegQueryActivity) {
		activity = wegQueryActivity;
	}

	@Override
	public void onStart() {
		activity.showLoading("请求中...");
	}

	@Override
	public void onSuccess(PayOrderBean t) {
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			if (t != null) {//返回的结果不为null
				if (t.code.equals("0000")) {
					Intent intent = WicityPrefs.getInstance(activity.getActivity()).createOrderIntent(t.payUrl.orderId);
					
					//连接成功
					activity.startActivityForResult(intent, WegQueryActivity.REQUEST_PAY);
				}else{
					CustomToast.makeText(activity.getActivity(), t.msg).show();
				}
			}
		}
	}

	@Override
	public void onFailure(String error) {
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), error).show();
		}
	}

	@Override
	public void onFinish() {
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), "网络错误").show();
		}
	}
}
