/*
 * Parses a reply head into a ResultHeadBean, reading returnCode, serverName and errorMsg by the
 * key constants on that bean.
 */
package com.cmcc.wificity.wegpay.request;

import android.content.Context;

import com.cmcc.wificity.wegpay.bean.ResultHeadBean;
import com.cylalix.wicity.core.DataUtils;

import org.json.JSONObject;

public final class HeadResultRequest extends BaseHttpRequest {

    public HeadResultRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    protected final Object parse(String response) {
        JSONObject jsonObject = DataUtils.stringToJsonObject(response);

        ResultHeadBean resultHeadBean = null;
        // An empty object yields null rather than a bean with blank fields: "{}" gives null, while
        // {"returnCode":"0"} gives a bean with empty serverName and errorMsg.
        if (jsonObject != null && !"".equals(jsonObject.toString()) && !"{}".equals(jsonObject.toString())
                && !jsonObject.toString().equalsIgnoreCase("null")) {
            resultHeadBean = new ResultHeadBean();

            resultHeadBean.setReturnCode(jsonObject.optString(ResultHeadBean.RETURNCODE));
            resultHeadBean.setServerName(jsonObject.optString(ResultHeadBean.SERVERNAME));
            resultHeadBean.setErrorMsg(jsonObject.optString(ResultHeadBean.ERRORMSG));
        }
        
        return resultHeadBean;
    }
}
