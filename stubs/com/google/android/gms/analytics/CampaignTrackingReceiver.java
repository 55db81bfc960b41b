// Stand-in for Google Analytics' CampaignTrackingReceiver: no analytics back end, so the install referrer is only logged.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the Play Store's INSTALL_REFERRER broadcast. Google Analytics is not reached here, so
 * the campaign referrer is only written to the log (tag "GAv4", verbose).
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = "GAv4";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "campaign referrer: " + referrer);
        }
    }
}
