// Stand-in for Firebase Analytics' FirebaseAnalytics: there is no analytics back end, events are only logged locally.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Takes the app's analytics events and user properties. With no Firebase back end they go to
 * the Android log (tag "FA", verbose) and nowhere else.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "event " + name + " " + params);
        }
    }

    /** Sets a user property that later events would carry; kept here for the log only. */
    public void setUserProperty(String name, String value) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "user property " + name + "=" + value);
        }
    }
}
