/*
 * Holds one query row's marker, month, status, total and container views so getView skips repeated
 * lookups.
 */
package com.cmcc.wificity.wegpay.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class QueryDetailHolder {
	ImageView marker;
	TextView month;
	TextView status;
	TextView total;
	RelativeLayout container;

	QueryDetailHolder() {
	}
}
