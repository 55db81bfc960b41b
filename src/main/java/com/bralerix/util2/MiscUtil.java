/*
 * Small helpers: float comparison with a fixed tolerance, a sans-serif typeface with a fallback,
 * and a printable-ASCII check.
 */
package com.bralerix.util2;

import android.graphics.Typeface;
import android.util.Log;

public class MiscUtil {

    /**
     * Values are equal when they differ by less than 0.001, so 1.0 and 1.002 differ.
     */
    public static boolean floatEquals(float dest, float src) {
        final float THRESHOD = 0.001f;
        return Math.abs(src - dest) < THRESHOD;
    }

    public static Typeface getFlatTypeface(Typeface defaultTypeface) {
        try {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        } catch (Exception e) {
            if (LogUtil.isVerboseLoggable("MiscUtil")) {
                Log.v("MiscUtil", "create default flat typeface failed!");
            }
            LogUtil.logError(e);
            return defaultTypeface;
        }
    }

    /**
     * Only characters 0x20 to 0x7E pass; an empty string returns true.
     */
    public static boolean isPrintableAscii(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c <= 0x1F || c >= 0x7F) {
                return false;
            }
        }
        return true;
    }

}
