/*
 * Builds analytics event parameters, sends them to the log service, and measures how long
 * activities and fragments stay visible. The static productId, language and source values are
 * shared by every call and stamped onto events as "p", "kb_lang" and "source". markActivityStart
 * and markFragmentShow write startTimes, and trackActivityPv and trackFragmentHide read it, so the
 * start call must come first for a duration to be reported. Each send method fills an EventExtras
 * or Bundle, adds remote-configured "f_" fields and common language and time fields, then passes
 * it to the AnalyticsModule obtained from ServiceManager.
 */
package com.bralerix.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.common.config.AppConfig;
import com.kikatech.config.ConfigModel;
import com.kikatech.config.RemoteConfig;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.StatsManager;
import com.bralerix.util2.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EventTracker {
    public static String productId = "";
    public static String language = "null";
    /**
     * Added as "source" by trackWithSource and logEventWithField only when non-empty; clearSource
     * resets it to empty, which stops it being added.
     */
    public static String source = "";
    private static int index = -1;

    /**
     * Start times in SystemClock.elapsedRealtime milliseconds, keyed "activity_<name>" or
     * "fragment_activity_<name>"; an entry is removed once its end is tracked, so a start that
     * never ends stays in the map.
     */
    private static final Map<String, Long> startTimes = new HashMap<>();

    /**
     * Chainable wrapper over one string-valued Bundle; getBundle returns that same object, so
     * later puts also appear in a Bundle already handed out.
     */
    public static class EventExtras {
        private Bundle bundle;

        public EventExtras() {
            bundle = new Bundle();
        }

        public Bundle getBundle() {
            return bundle;
        }

        public EventExtras put(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public boolean has(String key) {
            return bundle.containsKey(key);
        }

        /**
         * Looks up remote-config entries for the event and name and stores each one under "f_"
         * plus its name. An empty value is stored as "1": entry "abc" with no value gives f_abc=1,
         * while value "x" gives f_abc=x. A null set adds nothing, and a key already present is
         * overwritten.
         */
        public EventExtras addFields(String event, String name) {
            Set<ConfigModel.ConfigEntry> entries = RemoteConfig.getInstance().getEntries(event, name);
            if (entries != null) {
                for (ConfigModel.ConfigEntry entry : entries) {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        bundle.putString("f_" + entry.getName(), "1");
                    } else {
                        bundle.putString("f_" + entry.getName(), entry.getValue());
                    }
                }
            }
            return this;
        }

        public void clear() {
            bundle.clear();
        }


        public boolean isEmpty() {
            return bundle.isEmpty();
        }

        @Override
        public String toString() {
            return "Extra{" +
                    "bundle=" + bundle +
                    '}';
        }
    }

    /**
     * Applies the same "f_" rule as EventExtras.addFields to a plain Bundle; a null input is
     * replaced with a new Bundle, so callers must use the returned object.
     */
    public static Bundle addFieldBundle(String event, String name, Bundle b) {
        if (b == null) {
            b = new Bundle();
        }
        Set<ConfigModel.ConfigEntry> entries = RemoteConfig.getInstance().getEntries(event, name);
        if (entries != null) {
            for (ConfigModel.ConfigEntry entry : entries) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    b.putString("f_" + entry.getName(), "1");
                } else {
                    b.putString("f_" + entry.getName(), entry.getValue());
                }
            }
        }
        return b;
    }

    public static void clearSource() {
        source = "";
    }

    /**
     * Calling this again before trackActivityPv replaces the earlier start, so the reported time
     * counts from the latest call.
     */
    public static void markActivityStart(Context context, String activityName) {
        startTimes.put("activity_" + activityName, SystemClock.elapsedRealtime());
    }

    /**
     * Reports a page view for the activity, with "t" set to the milliseconds since
     * markActivityStart; a start at 10,000 and an end at 12,500 give t="2500". Without a recorded
     * start, time stays 0 and no "t" is added.
     */
    public static void trackActivityPv(Context context, String activityName, EventExtras eventExtras, boolean trackRealTime) {
        String key = "activity_" + activityName;
        long time = 0L;
        if (startTimes.containsKey(key)) {
            long activityStartTime = startTimes.get(key);
            long activityEndTime = SystemClock.elapsedRealtime();
            time = activityEndTime - activityStartTime;
            // Removing the entry means a second page view without a new start reports no duration.
            startTimes.remove(key);
        }

        if (eventExtras == null) {
            eventExtras = EventTracker.newExtra();
        }

        if (time > 0) {
            eventExtras.put("t", String.valueOf(time));
        }

        // Real-time page views go to logRealtimeEvent under category "activity_rt"; all others go
        // to logEvent under "activity".
        if (trackRealTime) {
            TraceLogger.logRealtimeEvent(context, activityName, "activity_rt", "pv", eventExtras);
        } else {
            TraceLogger.logEvent(context, activityName, "activity", "pv", eventExtras);
        }

        // StatsManager receives the same bundle, including "t" when it was set.
        StatsManager.getInstance().logEventWithFlags(activityName + "_activity", eventExtras.getBundle(), 2);

        if (LogUtil.isVerboseLoggable("TRACK_PV")) {
            Log.v("TRACK_PV", String.format("Activity[%1$s] time[%2$s]", activityName, String.valueOf(time)));
        }
    }

    /**
     * Pairs with markFragmentShow through the "fragment_activity_" key; if no start is recorded,
     * nothing is logged. eventExtras is used without a null check, so callers pass a non-null
     * instance whenever a start exists.
     */
    public static void trackFragmentHide(Context context, String activityName, String fragmentName, EventExtras eventExtras) {
        String key = String.format("fragment_activity_%1$s", fragmentName);

        if (startTimes.containsKey(key)) {
            long fragmentStartTime = startTimes.get(key);
            long fragmentEndTime = SystemClock.elapsedRealtime();
            long time = fragmentEndTime - fragmentStartTime;
            startTimes.remove(key);
            if (time > 0) {
                eventExtras.put("t", String.valueOf(time));
            }
            // download_theme_direct is added only when the local AppConfig switch is on and the
            // remote value is exactly "1".
            if (AppConfig.themeDirectDownloadEnabled) {
                String configValue = RemoteConfig.getInstance().getString("download_theme_directly", "0");
                if ("1".equals(configValue)) {
                    eventExtras.put("download_theme_direct", "1");
                }
            }
            TraceLogger.logEvent(context, activityName, fragmentName, "pv", eventExtras);
            // StatsManager gets a separate bundle that holds only "t" as a long, not the caller's
            // extras.
            Bundle bundle = new Bundle();
            bundle.putLong("t", time);

            StatsManager.getInstance().logEventWithFlags(fragmentName + "_pv", bundle, 2);
            if (LogUtil.isVerboseLoggable("TRACK_PV")) {
                Log.v("TRACK_PV", String.format("Fragment[%1$s] hide in Activity[%2$s] time[%3$s]",fragmentName, activityName, String.valueOf(time)));
            }
        } else {
            if (LogUtil.isVerboseLoggable("TRACK_PV")) {
                Log.d("TRACK_PV", String.format("Fragment[%1$s] hide in Activity[%2$s] without start", fragmentName, activityName));
            }
        }
    }

    public static void track(Context context, String layout, String eventName, String operateType) {
        track(context, layout, eventName, operateType, null);
    }

    /**
     * Adds "p", then the common language and time fields, then the remote "f_" fields; unlike
     * trackWithSource it never adds "source". The debug log runs only when isOffcialVersion is
     * false.
     */
    public static void track(Context context, String layout, String eventName, String operateType, EventExtras eventExtras) {
        if (eventExtras == null)
            eventExtras = EventTracker.newExtra();

        eventExtras.put("p", productId);

        addCommonInfo(eventExtras.getBundle());
        eventExtras.addFields(layout, eventName);
        Bundle extraBundle = eventExtras.getBundle();
        if (!AppConfig.isOffcialVersion) {
            Log.d("trackerLog", "Layout " + layout + " item " + eventName +" operateType " + operateType + " extraBundle " + eventExtras.toString());
        }
        ((AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG)).logCustomEvent(layout, eventName, operateType, extraBundle);
    }

    /**
     * Builds a fresh Bundle with at most one caller field, added only when fieldValue is non-null,
     * plus "p" and the common info; "source" is not added.
     */
    public static void trackWithField(Context context, String layout, String eventName, String operateType, String fieldName, String fieldValue) {
        Bundle extraBundle = new Bundle();

        if (fieldValue != null )
            extraBundle.putString(fieldName, fieldValue);

        extraBundle.putString("p", productId);

        addCommonInfo(extraBundle);
        ((AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG)).logCustomEvent(layout, eventName, operateType, addFieldBundle(layout, eventName, extraBundle));
    }

    /**
     * Overwrites kb_lang, kb_time_zone and kb_current_time on each call. The zone is the raw
     * offset truncated to whole hours, ignoring daylight saving, so +5:30 gives "5" and -3:30
     * gives "-3"; the current time is in seconds.
     */
    private static void addCommonInfo(Bundle extraBundle) {
        extraBundle.putString("kb_lang", language);
        extraBundle.putString("kb_time_zone", String.valueOf(TimeUnit.HOURS.convert(
                TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS)));
        extraBundle.putString("kb_current_time", String.valueOf(
                System.currentTimeMillis() /1000));
    }

    /**
     * The key format must match the one in trackFragmentHide, or the hide finds no start.
     */
    public static void markFragmentShow(String fragmentName) {
        long startTime = SystemClock.elapsedRealtime();

        if (LogUtil.isVerboseLoggable("TRACK_PV")) {
            Log.v("TRACK_PV", String.format("Fragment[%1$s] show at time[%2$s]", fragmentName, String.valueOf(startTime)));
        }

        startTimes.put(String.format("fragment_activity_%1$s", fragmentName), startTime);
    }

    public static EventTracker.EventExtras newExtra() {

        return new EventTracker.EventExtras();
    }

    /**
     * Goes through logEventWithField with no field, while the 5-argument overload goes through
     * trackWithSource.
     */
    public static void logEvent(Context context, String layout, String eventName, String operateType) {
        logEventWithField(context, layout, eventName, operateType, null, null);
    }

    public static void logEvent(Context context, String layout, String eventName, String operateType, EventExtras eventExtras) {
        if (eventExtras == null)
            eventExtras = EventTracker.newExtra();
        EventTracker.trackWithSource(context, layout, eventName, operateType, eventExtras);
    }

    /**
     * Adds the static source whenever it is non-empty; there are no caller extras that could
     * override it.
     */
    public static void logEventWithField(Context context, String layout, String eventName, String operateType, String fieldName, String fieldValue) {
        Bundle extraBundle = new Bundle();

        if (fieldValue != null )
            extraBundle.putString(fieldName, fieldValue);

        if (!TextUtils.isEmpty(source)) {
            extraBundle.putString("source", source);
        }
        addCommonInfo(extraBundle);
        if (!AppConfig.isOffcialVersion) {
            Log.d("trackerLog", "Layout " + layout + " item " + eventName +" operateType " + operateType );
        }
        ((AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG)).logCustomEvent(layout, eventName, operateType, addFieldBundle(layout, eventName, extraBundle));
    }


    public static void trackWithSource(Context context, String layout, String eventName, String operateType) {
        trackWithSource(context, layout, eventName, operateType, null);
    }

    /**
     * A "source" already in the extras takes precedence over the static source. Remote "f_" fields
     * are added before the common info.
     */
    public static void trackWithSource(Context context, String layout, String eventName, String operateType, EventTracker.EventExtras eventExtras) {
        if (eventExtras == null)
            eventExtras = EventTracker.newExtra();

        if (!eventExtras.has("source")
                && !TextUtils.isEmpty(source)) {
            eventExtras.put("source", source);
        }
        eventExtras.addFields(layout, eventName);
        addCommonInfo(eventExtras.getBundle());
        if (!AppConfig.isOffcialVersion) {
            Log.d("trackerLog", "Layout " + layout + " item " + eventName +" operateType " + operateType + " extraBundle " + eventExtras.toString());
        }
        ((AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG)).logCustomEvent(layout, eventName, operateType, eventExtras.getBundle());
    }

    /**
     * Forwards to trackRealtime with no extras, so, unlike the 5-argument overload, no "p" is
     * added.
     */
    public static void trackWithPage(Context context, String layout, String eventName, String operateType) {
        trackRealtime(context, layout, eventName, operateType, null);
    }

    public static void trackWithPage(Context context, String layout, String eventName, String operateType, EventTracker.EventExtras eventExtras) {
        if (eventExtras == null)
            eventExtras = EventTracker.newExtra();

        eventExtras.put("p", productId);

        trackRealtime(context, layout, eventName, operateType, eventExtras);
    }

    /**
     * Marks the event with realtime_event=1 before adding the remote and common fields. The debug
     * log is written before these additions, so it does not show them.
     */
    public static void trackRealtime(Context context, String layout, String eventName, String operateType, EventTracker.EventExtras eventExtras) {
        if (eventExtras == null)
            eventExtras = EventTracker.newExtra();

        if (!AppConfig.isOffcialVersion) {
            Log.d("trackerLog", "Layout " + layout + " item " + eventName +" operateType " + operateType + " extraBundle " + eventExtras.toString());
        }

        eventExtras.put("realtime_event", "1");
        eventExtras.addFields(layout, eventName);
        addCommonInfo(eventExtras.getBundle());

        ((AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG)).logCustomEvent(layout, eventName, operateType, eventExtras.bundle);
    }
}
