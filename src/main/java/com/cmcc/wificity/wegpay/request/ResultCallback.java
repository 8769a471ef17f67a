package com.cmcc.wificity.wegpay.request;

/**
 * onStart runs before the post. onSuccess may get null when nothing was parsed. onFinish runs only
 * when parsing is cancelled.
 */
public interface ResultCallback<T> {
    /**
     * Callback that run before the request
     */
    void onStart();

    /**
     * Callback that run when the request is success
     * 
     * @param result a specified type result
     */
    void onSuccess(T result);

    /**
     * Callback that run when the request failed.
     * 
     * @param errorMsg failed reason.
     */
    void onFailure(String errorMsg);

    /**
     * Callback that run when the parsing is cancelled.
     */
    void onFinish();
}
