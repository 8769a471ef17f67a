/*
 * Base activity that gives subclasses one reusable loading dialog. onCreate inflates the loading
 * view and its text; showLoading builds the dialog lazily and shows it with the given or default
 * text; dismissLoading hides it. onDestroy hides it so it is not left showing after the activity
 * ends.
 */
package com.cmcc.wificity.wegpay.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcc.wificity.wegpay.R;
import com.pelvirex.plugin.support.v4.app.BaseFragmentActivity;

public class WegpayBaseActivity extends BaseFragmentActivity {

	private View loadingView;
	private Dialog loadingDialog;
	private TextView loadingText;
	public final void showLoading(){
		showLoading(null);
	}
	/**
	 * Needs onCreate to have run first, because loadingText is set there; null text becomes
	 * 加载中....
	 */
	public final void showLoading(CharSequence text){
		if(text == null){
			text = "加载中...";
		}
		loadingText.setText(text);
		// The dialog is built once around the inflated view and then reused; touches outside it do
		// not close it.
		if(loadingDialog == null){
			loadingDialog = new Dialog(getActivity(),R.style.LoadingDialogStyle);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setContentView(loadingView);
		}
		// Skipping show when the dialog is already visible lets repeated calls share the same
		// dialog.
		if(loadingDialog != null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	public final void dismissLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.wegpay_loading_activity, null);
		loadingText = (TextView) loadingView.findViewById(R.id.tip);
		
	}

	@Override
	public void onDestroy() {
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.onDestroy();
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
}
