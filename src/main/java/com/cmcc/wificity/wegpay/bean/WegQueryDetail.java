/*
 * Body of a bill query reply's obj. BillQueryRequest leaves items null unless obj holds a
 * non-empty items array.
 */
package com.cmcc.wificity.wegpay.bean;

import java.io.Serializable;
import java.util.List;

public class WegQueryDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String agencyCode;
	public String agencyName;
	public String agencyType;	
	public List<WegQueryDetailItem> items;
	public String total;
	public String userCode;
	public String username;
}
