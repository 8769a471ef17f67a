/*
 * Holds orderId and backUrl, which PayOrderRequest copies from a reply's obj.
 */
package com.cmcc.wificity.wegpay.bean;

public final class PayUrlBean {
	public String orderId;
	public String backUrl;
}
