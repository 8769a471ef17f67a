/*
 * Holds a reply's code, message, name, type, total and OrderItemBean list.
 */
package com.cmcc.wificity.wegpay.bean;

import java.util.List;

public final class OrderListBean {
	public String code;
	public String msg;
	public String name;
	public String type;
	public String total;
	public List<OrderItemBean> items;
}
