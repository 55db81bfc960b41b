package com.bralerix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleUtils {

    /**
     * True when the locale is written right to left and this app declares RTL support, so the
     * views can really be mirrored for it. A null locale counts as left to right.
     */
    public static boolean isRtl(Context context, Locale locale) {
        if (locale == null) {
            return false;
        }
        boolean rtlSupported = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0;
        return rtlSupported && TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }
}
