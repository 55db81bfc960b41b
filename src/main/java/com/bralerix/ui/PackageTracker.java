package com.bralerix.ui;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Logs that an app package (a theme apk) was shown in a store list, once per package and list
 * kind in a process; kind as in EmojiTracker.
 */
public class PackageTracker {

    private static final Set<String> recorded = new HashSet<>();

    public static void record(String packageName, int kind) {
        if (packageName == null) {
            return;
        }
        synchronized (recorded) {
            if (!recorded.add(kind + ":" + packageName)) {
                return;
            }
        }
        TraceLogger.logEvent(AppContext.getContext(), "package_show", String.valueOf(kind), "show",
                EventTracker.newExtra().put("pkg", packageName));
    }
}
