/*
 * Process-wide singleton that reads string and boolean settings from the "base_config" preferences
 * of another installed package, which it reaches through createPackageContext. Each read opens
 * that package context again. If the package cannot be found, reads fall back to "" and false
 * instead of failing. It also builds an explicit intent for a payment-selection activity in that
 * package.
 */
package com.cmcc.wificity.wegpay.request2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wicity偏好设置类
 */
public final class WicityPrefs {

    /**
     * 当前WicityPrefs类的实例引用
     */
    private static WicityPrefs instance;

    /**
     * 上下文资源引用
     */
    private Context context;

    //TODO 此处静态引用有待改善,有可能发生内存溢出异常
    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private WicityPrefs(Context context) {
        this.context = context;
    }


    /**
     * 返回WicityPrefs类的实例对象
     *
     * @param context 上下文
     * @return 返回WicityPrefs类的实例对象
     */
    public static WicityPrefs getInstance(Context context) {
        // The first caller's application context is kept for the rest of the process, and context
        // arguments passed later are ignored.
        if (instance == null) {
            instance = new WicityPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 用意图指向支付选择界面
     *
     * @param orderId - 订单号
     * @return 支付选择界面的意图
     */
    public static Intent createOrderIntent(String orderId) {
        // An explicit component named by package and class, so the target must exist in that
        // installed package. The order id travels as the ORDER_ID extra.
        Intent intent = new Intent();
        intent.setClassName("com.cmcc.wificity", "com.cmcc.wificity.zhifu.ZhiFuXuanZeActivity");
        intent.putExtra("ORDER_ID", orderId);
        return intent;
    }

    private SharedPreferences getBasePreferences() {
        SharedPreferences pref = null;
        try {
            // Returns null when the package is missing, and both readers below treat null as
            // having no settings.
            Context hostContext = context
                    .createPackageContext("com.cmcc.wificity",
                            Context.CONTEXT_IGNORE_SECURITY);
            pref = hostContext.getSharedPreferences(
                    "base_config", Context.MODE_WORLD_READABLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pref;
    }

    public final String getString(String key) {
        SharedPreferences pref = getBasePreferences();
        if (null != pref) {
            // A key that is missing gives "", the same result as a missing package.
            return pref.getString(key, "");
        }
        return "";
    }

    public final boolean isLoggedIn() {
        SharedPreferences pref = getBasePreferences();
        if (pref != null) {
            // Absent flag or missing package both count as logged out.
            return pref.getBoolean("is_login", false);
        }
        return false;
    }
}
