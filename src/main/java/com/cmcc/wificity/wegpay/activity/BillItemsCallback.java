/*
 * Handles a bill-query refresh inside WegQueryActivity. It shows a loading dialog on start and
 * hides it in each other method; on a "0000" code it replaces the activity's bill list and rebinds
 * the list view.
 */
package com.cmcc.wificity.wegpay.activity;

import com.cmcc.wificity.wegpay.adapter.QueryDetailAdapter;
import com.cmcc.wificity.wegpay.bean.WegQuery;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.toast.CustomToast;

/**
 * @desc service_bill_query 请求的回调,<br>
 *       返回{@link com.cmcc.wificity.wegpay.bean.WegQuery}
 * 
 */
final  class BillItemsCallback implements ResultCallback<WegQuery> {
	final WegQueryActivity activity;

	BillItemsCallback(WegQueryActivity wegQueryActivity) {
		activity = wegQueryActivity;
	}

	@Override
	public void onStart() {
		activity
				.showLoading("请求中...");
	}

	@Override
	public void onSuccess(WegQuery t) {
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			// A null result or any other code is dropped without a message, unlike the other
			// callbacks here.
			if (t != null && t.code.equals("0000")) {
				//连接成功
				activity.detailList = t.obj.items;
				// Null or empty items leave the current adapter in place.
				if (activity.detailList != null && activity.detailList.size() > 0) {
					activity.listView
							.setAdapter(new QueryDetailAdapter(activity.getActivity(),
									activity.detailList));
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

	/**
	 * dismissLoading comes first because onStart showed the dialog.
	 */
	@Override
	public void onFinish() {
		activity.dismissLoading();
		if (activity.getActivity() != null) {
			CustomToast.makeText(activity.getActivity(), "网络错误").show();
		}
	}
}
