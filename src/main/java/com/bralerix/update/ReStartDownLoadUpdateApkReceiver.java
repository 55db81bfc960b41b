/*
 * Receives the tap on a failed-download notification from UpdateHelper and asks UpdateChecker to
 * check for an update again, after setting up AppContext from the application context. When the
 * device is offline, it shows a toast and stops instead.
 */
package com.bralerix.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.download.UpdateChecker;
import com.bralerix.util2.NetworkUtils2;

public class ReStartDownLoadUpdateApkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || context.getResources() == null) {
            return;
        }
        AppContext.init(context.getApplicationContext());
        if (!NetworkUtils2.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        UpdateChecker.getInstance().checkForUpdate(context);
    }
}
