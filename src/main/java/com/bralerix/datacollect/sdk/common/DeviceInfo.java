package com.bralerix.datacollect.sdk.common;

import android.util.Log;

/** Device facts for the data collection requests. */
public class DeviceInfo {

    /** True when verbose logging is on for tag (adb shell setprop log.tag.TAG VERBOSE). */
    public static boolean isLoggable(String tag) {
        return Log.isLoggable(tag.length() > 23 ? tag.substring(0, 23) : tag, Log.VERBOSE);
    }
}
