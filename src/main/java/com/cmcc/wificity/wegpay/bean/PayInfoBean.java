/*
 * String fields that SimpleResultRequest copies from a reply's top-level keys.
 */
package com.cmcc.wificity.wegpay.bean;

/**
 * 实性交费返回类
 */
public final class PayInfoBean {
	public String code;
	public String error;
	public String msg;
	public String obj;
	public String success;
}
