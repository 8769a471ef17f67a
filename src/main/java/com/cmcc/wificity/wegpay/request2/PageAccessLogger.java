/*
 * Builds and sends one page-access record. upload puts together a tilde-separated record from
 * stored preferences, the current time, the page code and name, and the terminal id, wraps it in a
 * JSON body and sends it with HeadResultRequest, and PageAccessCallback handles the reply. upload
 * stores the application context in the static context field, which the callback reads, so that
 * field is set before any reply arrives. join is a helper that callers use to build the page-name
 * text.
 */
package com.cmcc.wificity.wegpay.request2;

import android.content.Context;

import com.cylalix.wicity.core.StringUtil;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.cmcc.wificity.wegpay.request.HeadResultRequest;

/**
 * 页面访问统计类
 */
public class PageAccessLogger {
	static Context context;
	static final String TAG = PageAccessLogger.class.getSimpleName();
	
	private static String serviceName = "bidp_app_page_access_log_add_req";
	//构造data
	public static String join(String viewName, String cityCode, String title) {
		String view = StringUtil.isNullOrEmpty(viewName) ? "" : viewName;
		String code = StringUtil.isNullOrEmpty(cityCode) ? "" : cityCode;
		String typename = StringUtil.isNullOrEmpty(title) ? "" : title;
		
		StringBuilder sb = new StringBuilder("");
		sb.append(view).append("~").append(code).append("~").append(typename);
		return sb.toString();
	}
	
	/**
	 * Puts data under params.data beside fixed service, call-type, area and app fields. It returns
	 * null if JSON building or the charset fails, and upload passes that null straight to send.
	 */
	private static HttpEntity buildRequestEntity(String data) {
		JSONObject json = new JSONObject();
		try {
			json.put("serviceName",serviceName);
			json.put("callType", "001");
			json.put("areaCode", "500000");
			json.put("appId", "A1");
			JSONObject params = new JSONObject();
			params.put("data", data);
			json.put("params", params);
			Logger.log(TAG, json.toString());
			return new StringEntity(json.toString(),"UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传页面访问记录
	 * @param pageCode 页面AP标识
	 * @param pageName 页面名称信息
	 */
	public static void upload(Context context,String pageCode,String pageName) {
		// Saved before the request is made so that PageAccessCallback can open the cache database
		// with it.
		PageAccessLogger.context = context.getApplicationContext();
		HeadResultRequest request = new HeadResultRequest(context,"http://203.0.113.200:18801/bids/service/proxy");
		//用户userId
		String userId = WicityPrefs.getInstance(PageAccessLogger.context).isLoggedIn() ? WicityPrefs.getInstance(PageAccessLogger.context).getString("user_userId") : "";
		
		// The record is one quoted string inside brackets with ten tildes: city code, time, page
		// code, page name, client type 3, user id (empty when logged out), terminal id, then four
		// empty fields. A null pageCode or pageName is written as the text null.
		StringBuilder sb = new StringBuilder("[\"");
		sb.append(WicityPrefs.getInstance(PageAccessLogger.context).getString("curr_citycode")).append("~");// 城市编码
		sb.append(TimeUtil.format(new Date(), 4)).append("~");// 访问时间
		sb.append(pageCode).append("~"); // 页面AP
		sb.append(pageName).append("~");//页面AP 名称
		sb.append("3").append("~");// 客户端类型
		sb.append(userId).append("~");// 用户ID,未登录时为空
		sb.append(TerminalIdProvider.getTerminalId(context)).append("~");// 设备唯一标识
		sb.append("~").append("~").append("~");
		sb.append("\"]");
		// The callback gets the same string so that it can store it if the server rejects it.
		request.listener = new PageAccessCallback(sb.toString());
		request.send(buildRequestEntity(sb.toString()));
	}
}
