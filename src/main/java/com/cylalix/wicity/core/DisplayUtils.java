/*
 * Converts between pixels and density-independent pixels using the system display density, read
 * once when the class loads.
 */
package com.cylalix.wicity.core;

import android.content.res.Resources;

public class DisplayUtils {
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static int pixelToDip(int pixel) {
        // Rounds: 15 px at density 1.5 gives 10.5, so 10.
        return (int) (pixel / DENSITY + 0.5f);
    }

    /**
     * Adds 0.5 before truncating: 3 dip at density 1.5 gives 4.5, plus 0.5 is 5.0, so 5.
     */
    public static int dipToPixel(int dip) {
        return (int) (dip * DENSITY + 0.5f);
    }
}
