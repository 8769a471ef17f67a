package com.cmcc.wificity.wegpay.request;

import android.content.Context;

import com.cmcc.wificity.wegpay.bean.PayInfoBean;
import com.cylalix.wicity.core.DataUtils;

import org.json.JSONObject;

/**
 * 实性交费请求
 */
public final class SimpleResultRequest extends BaseHttpRequest {

    public SimpleResultRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    protected final Object parse(String response) {
    	PayInfoBean infoBean = null;
    	// A reply that is empty or no JSON object gives null. Any other reply always yields a
    	// PayInfoBean, with missing keys stored as empty strings.
    	JSONObject jsonObject = DataUtils.stringToJsonObject(response);
    	if(jsonObject != null){

            infoBean = new PayInfoBean();
            infoBean.code = jsonObject.optString("code");
            infoBean.error = jsonObject.optString("error");
            infoBean.msg = jsonObject.optString("msg");
            // obj is kept as a string even when the reply holds an object there.
            infoBean.obj = jsonObject.optString("obj");
            infoBean.success = jsonObject.optString("success");
    	}
        
        return infoBean;
    }
}
