/*
 * Handles the bill-query result sent from WegPayDetailActivity. On a "0000" code it packs the
 * entered user code, chosen company and title, plus the server's agency code, type, user name and
 * bill items, into an Intent and opens WegQueryActivity; otherwise it toasts the server message.
 * Loading is shown on start and dismissed in each later method.
 */
package com.cmcc.wificity.wegpay.activity;

import android.content.Intent;

import com.cmcc.wificity.wegpay.bean.WegQuery;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.toast.CustomToast;
import com.pelvirex.plugin.util.SerializeUtil;

import java.io.Serializable;

final class BillQueryCallback implements ResultCallback<WegQuery> {
	final WegPayDetailActivity activity;

	BillQueryCallback(WegPayDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading("请求中...");
	}

	@Override
	public void onSuccess(WegQuery t) {

		activity.dismissLoading();
		if (activity.getActivity() != null) {
			if (t != null) {// 返回的结果不为null
				if (t.code.equals("0000")) {
					// 连接成功
					Intent intent = new Intent(activity.getActivity(),
							WegQueryActivity.class);
					intent.putExtra("title", activity.tv_title.getText().toString());
					intent.putExtra("userCode", activity.et_userCode.getText()
							.toString());
					// agencyCode and type come from the response, not from the local selection;
					// WegQueryActivity sends them again with every later query and order.
					intent.putExtra("agencyCode", t.obj.agencyCode);
					intent.putExtra("type", t.obj.agencyType);
					intent.putExtra("company", activity.tv_companyName.getText()
							.toString());
					intent.putExtra("userName", t.obj.username);

					// The key "detialList" must match the one WegQueryActivity reads with
					// getStringExtra and SerializeUtil.fromString; the item list is cast to
					// Serializable for this call.
					SerializeUtil.putExtra(intent, "detialList",(Serializable) t.obj.items);
					activity.startActivity(intent);
				} else {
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
