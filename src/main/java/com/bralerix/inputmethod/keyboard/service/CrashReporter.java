package com.bralerix.inputmethod.keyboard.service;

import android.util.Log;

import com.crashlytics.android.answers.CustomEvent;

/**
 * The crash and event reporting module (ServiceType.SERVICE_FABRIC). No crash back end is
 * linked, so errors and events go to the device log.
 */
public class CrashReporter implements ServiceModule {
    private static final String TAG = "CrashReporter";

    @Override
    public void prepare() {
    }

    @Override
    public void start() {
    }

    public void logError(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public void logEvent(CustomEvent event) {
        Log.i(TAG, String.valueOf(event));
    }
}
