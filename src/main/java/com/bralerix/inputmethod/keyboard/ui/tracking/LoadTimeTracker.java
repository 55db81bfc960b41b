/*
 * Measures how content loads in a panel at two levels. Per session, onSessionStart records the
 * request time under an int key. Load updates posted on the EventBus then record each item's
 * status and the time of the first success, and onSessionEnd logs the first-load time and the
 * success and failure counts before dropping the session. Per show, onShown records a start time
 * and subscribes to the bus, setEndTime supplies the end, and onHidden logs the gap and
 * unsubscribes. Load updates are therefore only counted between onShown and onHidden.
 */
package com.bralerix.inputmethod.keyboard.ui.tracking;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.request.RequestConfig;

public abstract class LoadTimeTracker extends BaseTracker {
    protected long startTime = 0;
    protected long endTime = 0;
    /**
     * Open sessions by key; starting a session with a key already in use replaces the earlier
     * session.
     */
    private SparseArray<LoadSession> sessions;

    public LoadTimeTracker() {
        sessions = new SparseArray<>();
    }

    @Override
    public void onSessionEnd(int sessionKey) {
        LoadSession session = sessions.get(sessionKey);
        // An unknown or already ended key logs nothing.
        if (session == null)
            return;

        EventTracker.EventExtras extra = session.params;
        long start = session.requestTime;
        if (extra != null) {
            long end = session.loadedTime;
            // Both times must be set. loadedTime stays 0 when no item reached status 2, and then
            // this field is left out. A request at 1000 that first loaded at 1450 gives 450.
            if ((end > 0) && (start > 0))
                extra.put("SessionTime_first_loaded", String.valueOf(end - start));
            if (session.statuses != null && session.statuses.size() > 0) {
                // The map holds one status per item, the latest one reported, so total counts
                // distinct items and statuses other than 2 or 3 add only to it. Items at 2, 3 and
                // 1 give counts of 3, 1 and 1.
                int total = session.statuses.size();
                int success = 0;
                int failed = 0;
                // status 2 counts as a successful load, 3 as a failed one
                for (Integer val : session.statuses.values()) {
                    if (val == 2) {
                        success++;
                    } else if (val == 3) {
                        failed++;
                    }
                }
                extra.put("load_count", String.valueOf(total))
                        .put("load_success_count", String.valueOf(success))
                        .put("load_failed_count", String.valueOf(failed));
            }
        }

        if (extra != null && extra.getBundle().size() > 0 && !TextUtils.isEmpty(getEventName())) {
            if ("keyboard_gif".equals(getEventName())) {
                extra.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
            }
            TraceLogger.logTimingEvent(AppContext.getContext(), getEventName(), "load_time", "page", extra);
        }
        // The session is removed even when nothing was logged, so the key can be reused.
        sessions.remove(sessionKey);
    }

    @Override
    public void onSessionStart(int sessionKey, String tag) {
        LoadSession session = new LoadSession();
        session.params = new EventTracker.EventExtras();
        session.params.put("tag", tag);
        // Uses the same clock as loadedTime so the two can be subtracted.
        session.requestTime = SystemClock.elapsedRealtime();
        sessions.put(sessionKey, session);
    }

    /**
     * Expects an elapsedRealtime value, since onHidden subtracts the startTime taken in onShown.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public void onShown() {
        super.onShown();
        startTime = SystemClock.elapsedRealtime();
        // EventBus throws when an object registers twice, so repeated shows without a hide would
        // fail without this check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onHidden() {
        // Logged only when setEndTime was called after the show; a show at 2000 with an end of
        // 2600 logs 600. Both values are reset so the next show starts from zero.
        if (startTime > 0 && endTime > 0) {
            TraceLogger.logEvent(AppContext.getContext(), getEventName(), "load_tagname", "page", "SessionTime_tagname", String.valueOf(endTime - startTime));
        }
        startTime = 0;
        endTime = 0;
        EventBus.getDefault().unregister(this);
    }

    private class LoadSession {
        Map<Object, Integer> statuses = new HashMap<>();
        long requestTime = 0;
        long loadedTime = 0;
        EventTracker.EventExtras params;

        public LoadSession() {
        }
    }

    /**
     * item is used as a map key, so its equals and hashCode decide which updates count as the same
     * item.
     */
    public static class LoadEvent {
        public int sessionKey;
        public Object item;
        public int status;

        public LoadEvent(int key, Object item, int status) {
            this.sessionKey = key;
            this.item = item;
            this.status = status;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        // Only FUN_GIF_LOAD_UPDATE events are handled, and their data must be a LoadEvent; updates
        // for a session that is not open are ignored.
        if (event.type == KeyboardEvent.EventType.FUN_GIF_LOAD_UPDATE) {
            LoadEvent e = (LoadEvent) event.data;
            LoadSession session = sessions.get(e.sessionKey);
            if (session == null)
                return;
            session.statuses.put(e.item, e.status);
            // Only the first successful update sets loadedTime, and later successes leave it
            // unchanged.
            if (e.status == 2 && session.loadedTime == 0) {
                session.loadedTime = SystemClock.elapsedRealtime();
            }
        }
    }
}
