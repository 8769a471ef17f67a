/*
 * Plain holder of one order item's amount, code and name.
 */
package com.cmcc.wificity.wegpay.bean;

public final class OrderItemBean {
	public String amount;
	public String code;
	public String name;
}
