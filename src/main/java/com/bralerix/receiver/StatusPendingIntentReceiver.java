/*
 * Handles a tap on a status notification. If the package in "extra_pkg_name" has a launch intent,
 * that app is started; otherwise the package's Play Store details page opens in a new task. Each
 * outcome is logged, and a general notify_open click is logged on every broadcast, even when the
 * package name is empty.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

public class StatusPendingIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgName = intent.getStringExtra("extra_pkg_name");
        if (!TextUtils.isEmpty(pkgName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            // A null launch intent means the package is not installed or has no launcher activity.
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                TraceLogger.logStatusEvent(AppContext.getContext(),
                        "status_notify", "notify_open_install", "click");
            } else {
                String url = "https://play.google.com/store/apps/details?id=" + pkgName;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                TraceLogger.logStatusEvent(AppContext.getContext(),
                        "status_notify", "notify_open_not_install", "click");
            }
        }
        TraceLogger.logStatusEvent(AppContext.getContext(),
                "status_notify", "notify_open", "click");
    }
}
