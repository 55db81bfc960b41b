package com.bralerix.download;

import android.content.Context;

import com.bralerix.util.NetworkUtils;

/**
 * Decides whether a new version of the app may be downloaded in the background, without asking:
 * only over Wi-Fi, so no mobile data is spent on it.
 */
public class DownloadPolicy {

    private static final DownloadPolicy INSTANCE = new DownloadPolicy();

    private Context context;

    private DownloadPolicy() {
    }

    public static DownloadPolicy getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** True when the APK at url may be fetched now; init must have run. */
    public boolean shouldDownload(String url) {
        return NetworkUtils.isWifiConnected(context);
    }
}
