package com.cmcc.wificity.wegpay.request;

import android.content.Context;

import com.cmcc.wificity.wegpay.bean.OrderItemBean;
import com.cmcc.wificity.wegpay.bean.OrderListBean;
import com.cylalix.wicity.core.DataUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a service_agency_list reply into an OrderListBean: the agencies of one type.
 */
public final class AgencyListRequest extends BaseHttpRequest {

    public AgencyListRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    protected final Object parse(String response) {
    	OrderListBean bean = null;
    	// A reply that is empty or no JSON object gives null. Otherwise items is never null;
    	// entries that are not objects are skipped.
    	JSONObject jsonObject = DataUtils.stringToJsonObject(response);
    	if(jsonObject != null){
            bean = new OrderListBean();
            bean.code = jsonObject.optString("code");
            bean.msg = jsonObject.optString("msg");
            bean.items = new ArrayList<OrderItemBean>();
            JSONObject objData = jsonObject.optJSONObject("obj");
            JSONArray itemArray = objData == null ? null : objData.optJSONArray("items");
            for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
            	JSONObject itemObj = itemArray.optJSONObject(i);
            	if (itemObj != null) {
            		OrderItemBean item = new OrderItemBean();
            		item.name = itemObj.optString("name");
            		item.code = itemObj.optString("code");
            		item.amount = itemObj.optString("amount");
            		bean.items.add(item);
            	}
            }
    	}
        return bean;
    }
}
