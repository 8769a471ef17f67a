/*
 * Caches one account row's icon, name and account views for reuse.
 */
package com.cmcc.wificity.wegpay.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AccountHolder {
	ImageView icon;
	TextView name;
	TextView account;

	AccountHolder() {
	}
}
