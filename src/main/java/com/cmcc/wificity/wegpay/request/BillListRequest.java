package com.cmcc.wificity.wegpay.request;

import android.content.Context;

import com.cmcc.wificity.wegpay.bean.BillBean;
import com.cmcc.wificity.wegpay.bean.PayDetailBean;
import com.cylalix.wicity.core.DataUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a service_history_list reply into a BillBean: the user's saved accounts.
 */
public final class BillListRequest extends BaseHttpRequest {

    public BillListRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    protected final Object parse(String response) {
    	BillBean bean = null;
    	// A reply that is empty or no JSON object gives null. Otherwise items is never null;
    	// entries that are not objects are skipped.
    	JSONObject jsonObject = DataUtils.stringToJsonObject(response);
    	if(jsonObject != null){
            bean = new BillBean();
            bean.code = jsonObject.optString("code");
            bean.msg = jsonObject.optString("msg");
            bean.items = new ArrayList<PayDetailBean>();
            JSONObject objData = jsonObject.optJSONObject("obj");
            JSONArray itemArray = objData == null ? null : objData.optJSONArray("items");
            for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
            	JSONObject itemObj = itemArray.optJSONObject(i);
            	if (itemObj != null) {
            		PayDetailBean item = new PayDetailBean();
            		item.name = itemObj.optString("name");
            		item.code = itemObj.optString("code");
            		item.amount = itemObj.optString("amount");
            		item.month = itemObj.optString("month");
            		item.status = itemObj.optString("status");
            		bean.items.add(item);
            	}
            }
    	}
        return bean;
    }
}
