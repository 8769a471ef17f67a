/*
 * Caches a pay-type row's label and icon views for reuse.
 */
package com.cmcc.wificity.wegpay.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class PayTypeHolder {
	ImageView icon;
	TextView label;

	PayTypeHolder() {
	}
}
