/*
 * Parses a pay order reply into a PayOrderBean, copying obj, when present, into a PayUrlBean
 * holding orderId and backUrl.
 */
package com.cmcc.wificity.wegpay.request;

import android.content.Context;

import com.cmcc.wificity.wegpay.bean.PayOrderBean;
import com.cmcc.wificity.wegpay.bean.PayUrlBean;
import com.cylalix.wicity.core.DataUtils;

import org.json.JSONObject;

public final class PayOrderRequest extends BaseHttpRequest {

    public PayOrderRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    protected final Object parse(String response) {
    	PayOrderBean payOrderBean = null;
    	// A reply that is empty or no JSON object gives null. Any other reply always yields a
    	// PayOrderBean, with missing keys stored as empty strings.
    	JSONObject jsonObject = DataUtils.stringToJsonObject(response);
    	if(jsonObject != null){
            payOrderBean = new PayOrderBean();
            payOrderBean.code = jsonObject.optString("code");
            payOrderBean.error = jsonObject.optString("error");
            payOrderBean.msg = jsonObject.optString("msg");
            payOrderBean.success = jsonObject.optString("success");
            
            // When obj is missing or is not an object, payUrl stays null, so callers must check it
            // before reading orderId or backUrl. E.g. {"success":"true"} gives success "true" and
            // payUrl null.
            JSONObject payUrl = jsonObject.optJSONObject("obj");
            if(payUrl != null){
            	PayUrlBean urlBean = new PayUrlBean();
            	urlBean.orderId = payUrl.optString("orderId");
            	urlBean.backUrl = payUrl.optString("backUrl");
            	payOrderBean.payUrl = urlBean;
            }
    	}
        
        return payOrderBean;
    }
}
