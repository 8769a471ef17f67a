/*
 * Writes error messages to Android's log, with a null message logged as "null".
 */
package com.cylalix.wicity.core;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
