package com.android.inputmethod.latin.analysis;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts finished inputs per host app and sends the counts when reset.
 */
public final class AppActivityMonitor {
    /** Apps kept per report; inputs of further apps are not counted. */
    private static final int MAX_APPS = 50;

    private static final AppActivityMonitor instance = new AppActivityMonitor();

    private final Map<String, Integer> finishCounts = new LinkedHashMap<>();

    private AppActivityMonitor() {
    }

    public static AppActivityMonitor getInstance() {
        return instance;
    }

    /**
     * Counts one finished input for the editor's app. Restarts of the same input and editors
     * without a package are not counted.
     */
    public synchronized void onFinishInput(EditorInfo editorInfo, boolean restarting) {
        if (restarting || editorInfo == null || TextUtils.isEmpty(editorInfo.packageName)) {
            return;
        }
        final Integer count = finishCounts.get(editorInfo.packageName);
        if (count != null) {
            finishCounts.put(editorInfo.packageName, count + 1);
        } else if (finishCounts.size() < MAX_APPS) {
            finishCounts.put(editorInfo.packageName, 1);
        }
    }

    /**
     * Sends the counts gathered so far as "package:count" pairs, if any, and starts over.
     */
    public synchronized void reset() {
        if (finishCounts.isEmpty()) {
            return;
        }
        final StringBuilder apps = new StringBuilder();
        for (Map.Entry<String, Integer> entry : finishCounts.entrySet()) {
            if (apps.length() > 0) {
                apps.append(',');
            }
            apps.append(entry.getKey()).append(':').append(entry.getValue());
        }
        final EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("apps", apps.toString());
        TraceLogger.logEvent(AppContext.getContext(), "keyboard", "app_activity", "item", extras);
        finishCounts.clear();
    }
}
