/*
 * Turns a bill query reply into a WegQuery. It copies the top-level code, error, msg and success,
 * then copies obj into a WegQueryDetail and each object in obj.items into a WegQueryDetailItem.
 * The result reaches the listener through BaseHttpRequest's ParseTask.
 */
package com.cmcc.wificity.wegpay.request;

import android.content.Context;

import com.cmcc.wificity.wegpay.bean.WegQuery;
import com.cmcc.wificity.wegpay.bean.WegQueryDetail;
import com.cmcc.wificity.wegpay.bean.WegQueryDetailItem;
import com.cylalix.wicity.core.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillQueryRequest extends BaseHttpRequest {

    public BillQueryRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    protected final Object parse(String response) {
    	WegQuery query = null;
    	// A reply that is empty or no JSON object gives null; any other reply always yields a WegQuery.
    	JSONObject jsonObject = DataUtils.stringToJsonObject(response);
    	if(jsonObject != null){
    		
            query = new WegQuery();
            // optString returns an empty string for a missing key and the text form of a
            // non-string value, so a numeric code 0 becomes "0".
            query.code = jsonObject.optString("code");
            query.error = jsonObject.optString("error");
            query.msg = jsonObject.optString("msg");
            query.success = jsonObject.optString("success");
            
            // The list is attached only when the items array is non-empty, so obj.items stays null
            // for a missing or empty array. Elements that are not objects are skipped, e.g.
            // [{...}, 5, {...}] gives two items.
            List<WegQueryDetailItem> itemList = new ArrayList<WegQueryDetailItem>();
            // obj is always attached to query, even when the reply has no obj object, and its
            // fields then stay null.
            WegQueryDetail obj = new WegQueryDetail();
            
            if(jsonObject != null){
            	JSONObject objData = jsonObject.optJSONObject("obj");
            	if(objData != null){
            		obj.agencyCode = objData.optString("agencyCode");
            		obj.agencyName = objData.optString("agencyName");
            		obj.agencyType = objData.optString("agencyType");
            		obj.total = objData.optString("total");
            		obj.userCode = objData.optString("userCode");
            		obj.username = objData.optString("username");
            		
            		JSONArray itemArray = objData.optJSONArray("items");
            		if((itemArray != null) &&(itemArray.length()>0)){
            			for(int i=0;i<itemArray.length();i++){
            				JSONObject itemObj = itemArray.optJSONObject(i);
            				if(itemObj != null){
            					WegQueryDetailItem item = new WegQueryDetailItem();
            					item.channelCode = itemObj.optString("channelCode");
            					item.charge = itemObj.optString("charge");
            					item.month = itemObj.optString("month");
            					item.pay = itemObj.optString("pay");
            					item.total = itemObj.optString("total");
            					item.status = itemObj.optString("status");
            					item.rubbishFee = itemObj.optString("rubbishFee");
            					item.typeName = itemObj.optString("typeName");
            					
            					itemList.add(item);
            				}
            			}
            			obj.items = itemList;
            		}
            	}
            }
            query.obj = obj;
    	}
        
        return query;
    }
}
