package com.bralerix.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralerix.billing.BillingManager;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;

/**
 * Holds the application context for code that has none at hand. IMEApplication sets it in
 * onCreate; receivers and services that may run in a cold process call init themselves.
 */
public class AppContext {
    private static Context sContext;
    private static Handler sHandler;
    private static BillingManager sBillingManager;
    private static FirebaseJobDispatcher sJobDispatcher;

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

    /** The app's one job dispatcher, created on first use, so all schedulers share its jobs. */
    public static synchronized FirebaseJobDispatcher getJobDispatcher() {
        if (sJobDispatcher == null) {
            sJobDispatcher = new FirebaseJobDispatcher();
        }
        return sJobDispatcher;
    }

    /** A phone is a device whose smallest width is under 600dp. */
    public static boolean isPhoneMode() {
        return sContext.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /** The billing manager, or null until setupBilling has run once. */
    public static BillingManager getBillingManager() {
        return sBillingManager;
    }

    /** True once billing setup has connected to the billing service. */
    public static boolean isBillingReady() {
        return sBillingManager != null && sBillingManager.isServiceConnected();
    }

    /**
     * Creates the billing manager on first use and (re)starts its setup; the listener is told when
     * setup connects.
     */
    public static synchronized void setupBilling(BillingManager.SetupListener listener) {
        if (sBillingManager == null) {
            sBillingManager = new BillingManager();
        }
        sBillingManager.startSetup(listener);
    }
}
