package com.bralerix.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.application.AppContext;
import com.bralerix.download.UpdateChecker;
import com.bralerix.model.app.UpdateInfo;

/**
 * Started from the tap on the "update available" notification of UpdateHelper; downloads the new
 * version named by the "updateInfo" extra.
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppContext.init(context.getApplicationContext());
        UpdateInfo info = intent.getParcelableExtra("updateInfo");
        if (info != null) {
            UpdateChecker.getInstance().startDownload(context, info);
        }
    }
}
