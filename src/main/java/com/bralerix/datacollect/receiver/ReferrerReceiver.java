package com.bralerix.datacollect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.util2.PrefUtils;

/**
 * Keeps the install referrer of the Play Store's INSTALL_REFERRER broadcast for the data
 * collection reports, in the preference "datacollect_referrer"; the first one received stays.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    private static final String PREF_REFERRER = "datacollect_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer) && !PrefUtils.containsKey(context, PREF_REFERRER)) {
            PrefUtils.putString(context, PREF_REFERRER, referrer);
        }
    }
}
