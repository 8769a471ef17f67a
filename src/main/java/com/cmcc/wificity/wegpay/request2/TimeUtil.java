/*
 * Formats a Date as text with one of five fixed patterns, picked by index, in the China locale.
 */
package com.cmcc.wificity.wegpay.request2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {
    /** Patterns by style: 0 year ... 4 year to second. */
    private static final String[] PATTERNS = { "yyyy", "yyyy-MM", "yyyy-MM-dd",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss" };

    /**
     * Any style outside 0 to 4 throws ArrayIndexOutOfBoundsException; style 2, for example, gives
     * year, month and day joined by dashes.
     */
    public static String format(Date date, int style) {
        return new SimpleDateFormat(PATTERNS[style], Locale.CHINA).format(date);
    }
}
