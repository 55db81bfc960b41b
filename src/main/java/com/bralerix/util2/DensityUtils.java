package com.bralerix.util2;

import android.content.Context;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
     */
    public static int dpToPx(Context context, float dpValue) {
        return com.bralerix.util.DensityUtils.dpToPx(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int px2dp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
