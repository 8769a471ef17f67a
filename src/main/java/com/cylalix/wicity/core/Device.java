/*
 * Reads the platform API level from the string Build.VERSION.SDK.
 */
package com.cylalix.wicity.core;

import android.os.Build;

public class Device {
    public static int getVersion() {
        // Falls back to 2 if the string cannot be parsed.
        int sdkVersion = 2;
        try {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (Throwable th) {
        }
        return sdkVersion;
    }

    public static boolean isFroyoOrHigher() {
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            // A parse failure is treated as Froyo or higher.
            return true;
        }
    }
}
