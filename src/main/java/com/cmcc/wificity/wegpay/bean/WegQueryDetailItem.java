/*
 * One bill query item. BillQueryRequest copies every field as a string, empty when its key is
 * missing.
 */
package com.cmcc.wificity.wegpay.bean;

import java.io.Serializable;

public class WegQueryDetailItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String channelCode;
	public String charge;
	public String month;
	public String pay;
	public String total;
	public String status;
	public String rubbishFee;
	public String typeName;
}
