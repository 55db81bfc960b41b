package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.bralerix.application.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered callbacks about installed and removed apps: onPair(action, packageName), with
 * action Intent.ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REMOVED. The receiver is registered with the
 * application context while at least one callback is registered.
 */
public class ApkMonitorReceiver extends BroadcastReceiver {

    private static final List<PairCallback> sCallbacks = new ArrayList<>();
    private static ApkMonitorReceiver sReceiver;

    public static synchronized void registerCallback(PairCallback callback) {
        if (sCallbacks.contains(callback)) {
            return;
        }
        sCallbacks.add(callback);
        if (sReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            sReceiver = new ApkMonitorReceiver();
            AppContext.getContext().registerReceiver(sReceiver, filter);
        }
    }

    public static synchronized void unregisterCallback(PairCallback callback) {
        sCallbacks.remove(callback);
        if (sCallbacks.isEmpty() && sReceiver != null) {
            AppContext.getContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        List<PairCallback> callbacks;
        synchronized (ApkMonitorReceiver.class) {
            callbacks = new ArrayList<>(sCallbacks);
        }
        for (PairCallback callback : callbacks) {
            callback.onPair(intent.getAction(), packageName);
        }
    }
}
