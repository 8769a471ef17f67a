/*
 * Plain holder of one payment entry's amount, code, month, name and status.
 */
package com.cmcc.wificity.wegpay.bean;

public final class PayDetailBean {
	public String amount;
	public String code;
	public String month;
	public String name;
	public String status;
}
