/*
 * Positive-button handler for the "paid, awaiting confirmation" dialog; a click re-runs the bill
 * query so the bill's status can refresh.
 */
package com.cmcc.wificity.wegpay.activity;

import android.content.DialogInterface;

/** 对话框确认点击事件 */
 final class ConfirmQueryListener implements
		android.content.DialogInterface.OnClickListener {
	final WegQueryActivity activity;

	ConfirmQueryListener(WegQueryActivity wegQueryActivity) {
		activity = wegQueryActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.queryBills();
	}

}
