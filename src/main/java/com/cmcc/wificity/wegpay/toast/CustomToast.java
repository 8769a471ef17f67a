/*
 * Toast subclass whose makeText inflates a custom layout, puts the message into its TextView and
 * places it near the bottom of the screen for a short duration. The constructor is private, so
 * makeText is the only way to get one, and the caller still has to call show().
 */
package com.cmcc.wificity.wegpay.toast;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.wificity.zyouxiandianshijiaofei.R;

public final class CustomToast extends Toast{
	
	private Context context;
	
	private CustomToast(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 弹出信息
	 * @param context 上下文
	 * @param message 显示的信息
	 * @return 自定义Toast
	 */
	public static CustomToast makeText(Context context, CharSequence message){
		CustomToast result = new CustomToast(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		 
		// 获取自定义Toast的布局
		View view = inflater.inflate(R.layout.wegpay_custom_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.TextView_tv);
		tv.setText(message);
		result.setView(view);
		result.setDuration(Toast.LENGTH_SHORT);
		// The offset is 85 density-independent pixels converted to pixels, e.g. 85 × 2.0 = 170 px
		// on a density-2 screen. The int cast truncates any fraction.
		result.setGravity(Gravity.BOTTOM, 0, (int)(dm.density*85));
		
		return result;
	}
}
