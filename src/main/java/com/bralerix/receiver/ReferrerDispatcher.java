/*
 * Fans one install-referrer broadcast out to three handlers in turn: ReferrerReceiver,
 * InstallReferrerHandler and the Google Analytics CampaignTrackingReceiver, each given the same
 * context and intent. An exception that escapes one handler stops the later ones;
 * InstallReferrerHandler.handle catches its own exceptions.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.bralerix.application.AppContext;
import com.bralerix.datacollect.receiver.ReferrerReceiver;

public class ReferrerDispatcher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || context.getResources() == null) {
            return;
        }
        AppContext.init(context.getApplicationContext());

        ReferrerReceiver receiver = new ReferrerReceiver();
        receiver.onReceive(context, intent);

        InstallReferrerHandler handler = new InstallReferrerHandler();
        handler.handle(context, intent);

        CampaignTrackingReceiver receiver2 = new CampaignTrackingReceiver();
        receiver2.onReceive(context, intent);
    }
}
