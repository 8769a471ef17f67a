/*
 * Reads the device's Android ID from the system's secure settings, to use as the terminal
 * identifier.
 */
package com.cmcc.wificity.wegpay.request2;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备唯一标识
 */
public final class TerminalIdProvider {

    public static String getTerminalId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
