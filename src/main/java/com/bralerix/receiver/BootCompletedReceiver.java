/*
 * Forwards the boot-completed broadcast to DeviceEventHelper.onDeviceReady, but only while
 * FeatureFlags.scheduledPushEnabled is set; when that flag is clear, ConnectionChangeReceiver runs
 * its own push scheduling instead.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.util.DeviceEventHelper;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FeatureFlags.scheduledPushEnabled) {
            return;
        }
        if (context != null && context.getResources() != null) {
            AppContext.init(context.getApplicationContext());
            String action = intent.getAction();
            // Any other action delivered to this receiver is ignored, though AppContext has
            // already been initialised.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action))
                DeviceEventHelper.onDeviceReady(context);
        }
    }
}
