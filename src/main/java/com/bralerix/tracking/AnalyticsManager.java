/*
 * Assembles tracking events around a page name and a shared source value, lets an optional
 * EventListener see each event, then passes the event with language and time fields to a
 * NavigationCallback. track stamps the page name and drops the event when none is set. send adds
 * the source, notifies the listener, adds the time info and logs, in that order.
 */
package com.bralerix.tracking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.kikatech.koala.NavigationCallback;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AnalyticsManager {
    private volatile static AnalyticsManager sInstance;
    private NavigationCallback tracker;
    private String lang;
    private String pageName;
    private static String source = "";

    public static AnalyticsManager getInstance() {
        return sInstance;
    }

    /**
     * The time zone is the raw offset truncated to whole hours, ignoring daylight saving, so -3:30
     * gives "-3"; the current time is in seconds.
     */
    private void addTimeInfo(Bundle bundle) {
        bundle.putString("kb_lang", lang);
        bundle.putString("kb_time_zone", String.valueOf(TimeUnit.HOURS.convert(
                TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS)));
        bundle.putString("kb_current_time", String.valueOf(
                System.currentTimeMillis() / 1000));
    }

    public interface EventListener {
        void onEvent(String eventId, String label, Bundle bundle);
    }

    /**
     * Chainable string-only wrapper; send reads its bundle field directly.
     */
    public static class ExtraBundle {
        private Bundle bundle = new Bundle();

        public ExtraBundle put(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public boolean has(String key) {
            return bundle.containsKey(key);
        }

        @Override
        public String toString() {
            return "Extra{" +
                    "bundle=" + bundle +
                    '}';
        }
    }

    private EventListener listener;

    public static ExtraBundle newExtra() {

        return new ExtraBundle();
    }

    /**
     * A null bundle is replaced with a new one. The listener gets the same Bundle object that is
     * later logged, so its changes carry into the logged event.
     */
    public Bundle onEvent(String eventId, String label, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (listener != null) {
            listener.onEvent(eventId, label, bundle);
        }

        return bundle;
    }

    public void track(final Context context, String eventId, String label, String info) {
        track(context, eventId, label, info, null);
    }

    /**
     * An empty or null pageName drops the event before anything else runs, so the listener is not
     * called.
     */
    public void track(final Context context, String eventId, String label, String info, ExtraBundle extra) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        if (extra == null) {
            extra = AnalyticsManager.newExtra();
        }

        extra.put("p", pageName);

        send(context, eventId, label, info, extra);
    }

    /**
     * A "source" already in the extras is kept. The listener runs before addTimeInfo, so it does
     * not see the kb_* fields.
     */
    public void send(final Context context, String eventId, String label, String info, ExtraBundle extra) {
        if (extra == null) {
            extra = AnalyticsManager.newExtra();
        }

        if (!extra.has("source")
                && !TextUtils.isEmpty(source)) {
            extra.put("source", source);
        }

        onEvent(eventId, label, extra.bundle);

        addTimeInfo(extra.bundle);

        // With no tracker, nothing is logged, but the listener has already been notified.
        if (tracker != null) {
            tracker.logEvent(eventId, label, info, extra.bundle);
        }
    }
}
