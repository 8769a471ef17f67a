package com.cylalix.wicity.core.afinal.http;

/**
 * Hears how a FinalHttp request ends, on the main thread.
 */
public class AjaxCallBack {

    /**
     * @param t the reply text
     */
    public void onSuccess(Object t) {
    }

    /**
     * @param t an HttpResponseException for an HTTP error status, a ConnectException when no
     *            connection could be made, or what else failed
     */
    public void onFailure(Throwable t, String strMsg) {
    }
}
