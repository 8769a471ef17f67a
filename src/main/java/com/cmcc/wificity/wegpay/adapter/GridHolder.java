/*
 * Holds one grid cell's icon and label views for reuse.
 */
package com.cmcc.wificity.wegpay.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class GridHolder {
	ImageView icon;
	TextView label;

	GridHolder() {
	}
}
