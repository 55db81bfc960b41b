package com.bralerix.datacollect.sdk.common;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's Google advertising id, once known. The install referrer handler sets it after its
 * own lookup; getGaid looks it up itself when asked off the main thread.
 */
public class GaidStore {

    public static volatile String gaid;

    /** The advertising id, "" while unknown. */
    public static String getGaid(Context context) {
        if (gaid == null && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null) {
                    gaid = info.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gaid != null ? gaid : "";
    }
}
