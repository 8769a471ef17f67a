/*
 * PayOrderRequest fills this; payUrl stays null when the reply lacks obj.
 */
package com.cmcc.wificity.wegpay.bean;

public final class PayOrderBean {
	public String code;
	public String msg;
	public String error;
	public PayUrlBean payUrl;
	public String success;
}
