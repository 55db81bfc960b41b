package com.bralerix.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context for code that has none at hand. IMEApplication sets it in
 * onCreate; receivers and services that may run in a cold process call init themselves.
 */
public class AppContext {
    private static Context sContext;
    private static Handler sHandler;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }

    public static Context getInstance() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static Handler getMainHandler() {
        return getHandler();
    }

    /** A phone is a device whose smallest width is under 600dp. */
    public static boolean isPhoneMode() {
        return sContext.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
