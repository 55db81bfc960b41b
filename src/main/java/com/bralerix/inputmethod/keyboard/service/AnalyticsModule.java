package com.bralerix.inputmethod.keyboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.application.AppContext;
import com.bralerix.request.RequestManager;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * The app's event log (ServiceType.SERVICE_LOG). No analytics back end is linked, so events go to
 * the device log and the most recent ones are kept in memory. Tags are read from the "analytics_tags"
 * preferences file; a tag nobody stored reads as off.
 */
public class AnalyticsModule implements ServiceModule {
    private static final String TAG = "AnalyticsModule";
    private static final String PREFS_NAME = "analytics";
    private static final String TAGS_PREFS_NAME = "analytics_tags";
    private static final String KEY_SESSION_ID = "session_id";
    private static final int MAX_RECENT_EVENTS = 50;

    /** Most recent last, capped at MAX_RECENT_EVENTS. Guarded by synchronized(recentEvents). */
    private final ArrayDeque<String> recentEvents = new ArrayDeque<>();

    /** elapsedRealtime when the current session was resumed, 0 while paused. */
    private long sessionStart;

    @Override
    public void prepare() {
        // Creates and stores the device id on first run, off the main thread.
        getSessionId();
    }

    @Override
    public void start() {
    }

    /**
     * A random id generated once and kept in preferences, so it stays the same across launches.
     */
    public static synchronized String getSessionId() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_SESSION_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_SESSION_ID, id).apply();
        }
        return id;
    }

    /**
     * The package that installed the app, e.g. "com.android.vending"; empty for a side-loaded app.
     */
    public static String getChannelCode() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * This module ships inside the app, so its version is the app's version name.
     */
    public static String getSdkVersion() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app key the app sends with its requests.
     */
    public static String getSessionKey() {
        return String.valueOf(RequestManager.getApiKey());
    }

    public void onResumeSession() {
        synchronized (this) {
            if (sessionStart != 0) {
                return;
            }
            sessionStart = SystemClock.elapsedRealtime();
        }
        record("session resume");
    }

    /**
     * Ends the current session and logs how long it lasted. Does nothing when no session is open.
     */
    public void onPauseSession() {
        long duration;
        synchronized (this) {
            if (sessionStart == 0) {
                return;
            }
            duration = SystemClock.elapsedRealtime() - sessionStart;
            sessionStart = 0;
        }
        record("session pause t=" + duration);
    }

    /**
     * A tag is on when it is stored with a value other than "0".
     */
    public boolean isTagEnabled(String tag) {
        String value = getTagValue(tag);
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }

    /**
     * The stored value of the tag, or "" when it is not stored.
     */
    public String getTagValue(String tag) {
        Context context = AppContext.getContext();
        if (context == null || tag == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(TAGS_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(tag, "");
    }

    public void logCustomEvent(String layout, String eventName, String operateType, Bundle extras) {
        StringBuilder builder = new StringBuilder();
        builder.append(layout).append('/').append(eventName).append('/').append(operateType);
        if (extras != null) {
            for (String key : extras.keySet()) {
                builder.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        record(builder.toString());
    }

    /**
     * Logs a gesture: the candidates shown for it and a summary of its points (count and duration).
     */
    public void logTouchTrace(String words, int[] pointerIds, int[] xs, int[] ys, int[] times) {
        int points = xs == null ? 0 : xs.length;
        long duration = times == null || times.length == 0 ? 0 : times[times.length - 1] - times[0];
        record("touch_trace words=" + words + " points=" + points + " t=" + duration);
    }

    private void record(String event) {
        synchronized (recentEvents) {
            if (recentEvents.size() >= MAX_RECENT_EVENTS) {
                recentEvents.removeFirst();
            }
            recentEvents.addLast(event);
        }
        Log.d(TAG, event);
    }
}
