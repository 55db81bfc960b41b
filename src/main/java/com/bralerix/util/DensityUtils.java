/*
 * Converts dp to pixels with rounding: density 1.5 and 10dp give 15.5, truncated to 15.
 */
package com.bralerix.util;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, float dpValue) {
        return (int) ((context.getResources().getDisplayMetrics().density * dpValue) + 0.5f);
    }
}
