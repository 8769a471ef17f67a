/*
 * BillQueryRequest fills this bill query reply, and obj is never null when it does.
 */
package com.cmcc.wificity.wegpay.bean;

import java.io.Serializable;

public class WegQuery implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String error;
	public String msg;
	public WegQueryDetail obj;
	public String success;
	
}
