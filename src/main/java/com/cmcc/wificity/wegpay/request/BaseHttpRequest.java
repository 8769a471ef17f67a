/*
 * Base for requests that POST an entity to one url and turn the reply text into a result of type
 * T. send calls listener.onStart and posts through FinalHttp. RequestCallback receives the reply
 * and passes it to parseAsync, which runs the subclass's parse on a ParseTask and delivers the
 * result to listener.onSuccess. A blank url sends nothing and only logs the current call stack.
 */
package com.cmcc.wificity.wegpay.request;

import android.content.Context;
import android.util.Log;

import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.afinal.FinalHttp;
import com.cylalix.wicity.core.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;

/**
 * 通用的网络请求工具，构造reuqest，发送请求并对返回结果进行解析。<T> 指定解析后的结果。
 */
public abstract class BaseHttpRequest<T> {

    private FinalHttp http;

    /** request url */
    private String url;
    protected Context context;
    /** the callback for the request */
	public ResultCallback<T> listener;

	
	private AjaxCallBack responseCallback = new RequestCallback(this);
	String charset;

	public BaseHttpRequest(Context context, String url) {
		this.url = url;

		http = new FinalHttp();
		// Timeout is 30 * 1000 = 30000 ms with no retries, so a failed post reaches onFailure
		// after one attempt.
		http.configTimeout(30 * 1000);
		http.configRequestExecutionRetryCount(0);
		this.context = context;
		charset = null;
	}

	final void parseAsync(String json) {
		// Parsing runs off the UI thread.
		new ParseTask(this).execute(json);
	}

	protected abstract T parse(String response);

    public final void send(HttpEntity entity) {
        if (!StringUtil.isWhitespaces(url)) {
            if (listener != null) {
                listener.onStart();
            }
            http.post(url, entity, null, responseCallback);
        }
        else {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();

            if (stackTrace != null) {
                for (int i = 0; i < stackTrace.length; i++) {
                    Log.e("getClassName", stackTrace[i].getClassName());
                    Log.e("getFileName", stackTrace[i].getFileName());
                    Log.e("getLineNumber", stackTrace[i].getLineNumber() + "");
                    Log.e("getMethodName", stackTrace[i].getMethodName());
                }
            }
        }
    }
}
