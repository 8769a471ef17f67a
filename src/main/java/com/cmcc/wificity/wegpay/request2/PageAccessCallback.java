/*
 * Handles the server reply to one page-access upload. If the reply is missing or its return code
 * is not "000000", the uploaded record is stored in CountCacheDatabase under "PAGE", using the
 * context that PageAccessLogger.upload saved before sending. Failures reported through onFailure
 * are only logged.
 */
package com.cmcc.wificity.wegpay.request2;

import com.cmcc.wificity.wegpay.bean.ResultHeadBean;
import com.cmcc.wificity.wegpay.cache.CountCacheDatabase;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cylalix.wicity.core.Log;

final class PageAccessCallback implements ResultCallback {

	/**
	 * The exact data string that was uploaded, kept so that a rejected upload can be stored
	 * unchanged.
	 */
	private final String record;
	
	PageAccessCallback(String record) {
		this.record = record;
	}
	
	@Override
	public final void onStart() {
	}

	@Override
	public final void onSuccess(Object result) {
		ResultHeadBean head = (ResultHeadBean) result;
		if (head == null || !"000000".equals(head.getReturnCode())) {
			Logger.log(PageAccessLogger.TAG,"100001");
			CountCacheDatabase.getInstance(PageAccessLogger.context).recordCount(record,"PAGE");
		}else{
			Logger.log(PageAccessLogger.TAG,"000000");
		}
	}

	@Override
	public final void onFailure(String errorString) {
		Log.e(PageAccessLogger.TAG,""+errorString);
	}

	@Override
	public final void onFinish() {
	}

}
