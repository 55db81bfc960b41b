package com.bralerix.inputmethod.log;

import android.content.Context;

import com.bralerix.analytics.EventTracker;

/**
 * Static facade for trace events. It records nothing itself: every call is handed to EventTracker,
 * which stamps the common fields and passes the event to the log service. The many names below
 * are kept for their callers; most are plain events and go through logEvent.
 * The extras passed in are written to, so a caller reusing them sees the added fields.
 */
public class TraceLogger {

    public static EventTracker.EventExtras newExtra() {
        return EventTracker.newExtra();
    }

    public static EventTracker.EventExtras newParams() {
        return EventTracker.newExtra();
    }

    public static EventTracker.EventExtras createExtras() {
        return EventTracker.newExtra();
    }

    // ---- plain events (EventTracker.logEvent / logEventWithField) ----

    /**
     * A counter event with only a name, such as "core_count_push_receive". It is sent with the name
     * as layout, "count" as event name and "event" as operate type.
     */
    public static void logEvent(Context context, String name) {
        logEvent(context, name, "count", "event");
    }

    public static void logEvent(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType, null);
    }

    public static void logEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        EventTracker.logEvent(context, layout, eventName, operateType, extras);
    }

    /**
     * Sends one extra field; it is left out when fieldValue is null.
     */
    public static void logEvent(Context context, String layout, String eventName, String operateType,
            String fieldName, String fieldValue) {
        EventTracker.logEventWithField(context, layout, eventName, operateType, fieldName, fieldValue);
    }

    public static void logEventWithField(Context context, String layout, String eventName, String operateType,
            String fieldName, String fieldValue) {
        logEvent(context, layout, eventName, operateType, fieldName, fieldValue);
    }

    public static void logFieldEvent(Context context, String layout, String eventName, String operateType,
            String fieldName, String fieldValue) {
        logEvent(context, layout, eventName, operateType, fieldName, fieldValue);
    }

    public static void logSimpleEvent(Context context, String name) {
        logEvent(context, name);
    }

    public static void logSimpleEvent(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logTrace(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logTrace(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTraceEvent(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logTraceEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportEvent(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void reportEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logEditor(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logEditorWithExtras(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logEventWithCategory(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logCategoryEventWithExtras(Context context, String layout, String eventName,
            String operateType, EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportTrace(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void reportTraceWithExtras(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTraceSimple(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logItemEvent(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logPushEvent(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logStatusEvent(Context context, String layout, String eventName, String operateType) {
        logEvent(context, layout, eventName, operateType);
    }

    public static void logEventWithExtras(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logEventWithExtra(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logEventExtras(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTraceExtras(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTraceWithExtras(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTraceBlock(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logClickEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logModuleEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logSessionEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTagEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTechEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTimingEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logTrackEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void logPermissionEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportAction(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportEventWithExtra(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportEventWithExtras(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    public static void sendEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logEvent(context, layout, eventName, operateType, extras);
    }

    /**
     * Logs a numeric code with a new and an old value (for example a cursor move with the new and
     * old selection start) as a "keyboard"/"code" tech event.
     */
    public static void trackCode(Context context, int code, int newValue, int oldValue) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("code", String.valueOf(code));
        extras.put("new", String.valueOf(newValue));
        extras.put("old", String.valueOf(oldValue));
        logEvent(context, "keyboard", "code", "tech", extras);
    }

    // ---- events with the product id (EventTracker.track) ----

    public static void trackEvent(Context context, String layout, String eventName, String operateType) {
        trackEvent(context, layout, eventName, operateType, null);
    }

    /**
     * Adds "p" (the product id) but not "source".
     */
    public static void trackEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        EventTracker.track(context, layout, eventName, operateType, extras);
    }

    // ---- events with the source (EventTracker.trackWithSource) ----

    public static void logEventWithSource(Context context, String layout, String eventName, String operateType) {
        logEventWithSource(context, layout, eventName, operateType, null);
    }

    /**
     * Adds the static source unless the extras already hold one.
     */
    public static void logEventWithSource(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        EventTracker.trackWithSource(context, layout, eventName, operateType, extras);
    }

    // ---- page events (EventTracker.trackWithPage) ----

    public static void logPageEvent(Context context, String layout, String eventName, String operateType) {
        EventTracker.trackWithPage(context, layout, eventName, operateType);
    }

    // ---- realtime events (EventTracker.trackRealtime) ----

    /**
     * Marks the event with realtime_event=1.
     */
    public static void logRealtimeEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        EventTracker.trackRealtime(context, layout, eventName, operateType, extras);
    }

    public static void logRealTimeEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logRealtimeEvent(context, layout, eventName, operateType, extras);
    }

    public static void logEventNow(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logRealtimeEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportEventNow(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logRealtimeEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportItemEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logRealtimeEvent(context, layout, eventName, operateType, extras);
    }

    public static void reportPriorityEvent(Context context, String layout, String eventName, String operateType,
            EventTracker.EventExtras extras) {
        logRealtimeEvent(context, layout, eventName, operateType, extras);
    }
}
