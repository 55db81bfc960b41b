/*
 * Device helpers: a connectivity check, an installed-package check and a random device id. The id
 * is kept in a static field and persisted under the preference pref_device_id, so it stays the
 * same across runs.
 */
package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtils {
    private static final Pattern NON_ALNUM_PATTERN = Pattern.compile("[^a-z0-9]");
    private static final String TAG = com.bralerix.util2.LogUtil.truncateTag("DeviceUtils");
    private static String cachedString = "";
    private static String cachedValue = null;
    private static String deviceId;
    private static long firstSeenTime = -1;
    private static long lastCheckTime = -1;
    private static long lastPingTime = -1;
    private static long lastReportTime = -1;
    private static long lastRetryTime = -1;
    private static long lastSeenTime = -1;
    private static long lastSyncTime = -1;
    private static long lastUpdateTime = -1;

    /**
     * Returns false for a null context or when no active network is reported. An exception from
     * getActiveNetworkInfo is logged and treated as disconnected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            com.bralerix.util2.LogUtil.logError(e);
        }
        boolean isConnected = info != null && info.isConnected();
        // The result is logged only when LogUtil allows verbose output for this tag.
        if (com.bralerix.util2.LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "is network connected?" + isConnected);
        }
        return isConnected;
    }

    /**
     * Returns false for a null context or empty name without doing a lookup. Otherwise it asks
     * PackageManager for the package with no flags; NameNotFoundException leaves packageInfo null,
     * which gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    /**
     * Resolves the id in order: memory, then the stored preference, else a fresh UUID with its
     * dashes removed (32 hex characters). The fresh UUID is saved at once so later calls and runs
     * reuse it. Class-level locking keeps concurrent first calls from creating two different ids.
     */
    public static synchronized String getDeviceId(Context context) {
        synchronized (DeviceUtils.class) {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = com.bralerix.util2.PrefUtils.getString(context, "pref_device_id", null);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                com.bralerix.util2.PrefUtils.putString(context, "pref_device_id", deviceId);
            }
            return deviceId;
        }
    }
}
