/*
 * Holds a reply's code, message, month, name, total and PayDetailBean list.
 */
package com.cmcc.wificity.wegpay.bean;

import java.util.List;

public final class BillBean {
	public String code;
	public String msg;
	public String month;
	public String name;
	public List<PayDetailBean> items;
	public String total;
}
