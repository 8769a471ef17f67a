/*
 * Adapts FinalHttp's callbacks for one BaseHttpRequest. A failure becomes a localized message
 * passed to listener.onFailure, and a non-null reply goes to the owner's parseAsync, re-decoded
 * first when the owner has a charset.
 */
package com.cmcc.wificity.wegpay.request;

import com.cmcc.wificity.wegpay.R;
import com.cylalix.wicity.core.afinal.http.AjaxCallBack;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;

import org.apache.http.client.HttpResponseException;

final class RequestCallback extends AjaxCallBack {
    final BaseHttpRequest owner;

    RequestCallback(BaseHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(Throwable error, String strMsg) {
        super.onFailure(error, strMsg);

        if (error != null) {
            if (owner.listener != null) {
                // Index into the network_errors array: 1 for an HTTP status error, 2 for a
                // connection failure and 0 otherwise, so that array needs at least three entries.
                int index = 0;

                if (error instanceof HttpResponseException) {
                    index = 1;
                }
                else if (error instanceof ConnectException) {
                    index = 2;
                }

                owner.listener.onFailure(owner.context.getResources().getStringArray(R.array.network_errors)[index]);
            }
        }
    }

    @Override
    public final void onSuccess(Object t) {
        super.onSuccess(t);

        if (t != null) {
            // 成功回调通知客户端
            String response = t.toString();
	    	
            if (owner.charset == null) {
                owner.parseAsync(response);
            }
            else {
                try {
                	// getBytes uses the platform charset and the bytes are then read as
                	// owner.charset. An unknown charset name drops the reply without notifying the
                	// listener.
                	owner.parseAsync(new String(response.getBytes(), owner.charset));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	
}
