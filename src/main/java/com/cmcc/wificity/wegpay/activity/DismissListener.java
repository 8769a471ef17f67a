/*
 * Positive-button handler for the "payment failed" dialog; it does nothing itself, so the click
 * only closes the dialog as AlertDialog buttons do.
 */
package com.cmcc.wificity.wegpay.activity;

import android.content.DialogInterface;

/** dismiss */
 final class DismissListener implements
		android.content.DialogInterface.OnClickListener {
	final WegQueryActivity activity;

	DismissListener(WegQueryActivity wegQueryActivity) {
		activity = wegQueryActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
