package com.bralerix.download.core.log;

import android.util.Log;

/**
 * Debug log of the download module, written under one tag.
 */
public class DownloadLog {
    private static final String TAG = "DownloadLog";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
