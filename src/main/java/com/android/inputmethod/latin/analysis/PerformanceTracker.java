package com.android.inputmethod.latin.analysis;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Timing and count statistics of the keyboard, sent as one event on flush.
 */
public final class PerformanceTracker {
    private static final int TYPE_WORD = 1;
    private static final int TYPE_NEXT_WORD = 2;
    private static final int TYPE_MENU = 3;

    private static final PerformanceTracker instance = new PerformanceTracker();

    /**
     * Durations in ms by type (1 word suggestions, 2 next-word predictions, 3 menu opening,
     * 4 key preview), each as {count, total, max}.
     */
    private final SparseArray<long[]> timings = new SparseArray<>();
    private long startTime;
    private long menuOpenTime;
    private int menuOpens;
    private int funOpens;
    private int menuDraws;
    private int loadFailures;
    private int queries;
    private long queriedChars;

    private PerformanceTracker() {
    }

    public static PerformanceTracker getInstance() {
        return instance;
    }

    /**
     * Starts a new measuring period, dropping what was gathered.
     */
    public synchronized void start() {
        clear();
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * One duration of the given type in ms.
     */
    public synchronized void record(int type, int durationMs) {
        long[] timing = timings.get(type);
        if (timing == null) {
            timing = new long[3];
            timings.put(type, timing);
        }
        timing[0]++;
        timing[1] += durationMs;
        timing[2] = Math.max(timing[2], durationMs);
    }

    /**
     * One dictionary query for the given text.
     */
    public synchronized void record(CharSequence sourceText) {
        queries++;
        if (sourceText != null) {
            queriedChars += sourceText.length();
        }
    }

    public void recordWord(long durationMs) {
        record(TYPE_WORD, (int) durationMs);
    }

    public void recordNextWord(long durationMs) {
        record(TYPE_NEXT_WORD, (int) durationMs);
    }

    public synchronized void reportLoadFailure() {
        loadFailures++;
    }

    /**
     * Marks a menu opening; the next onMenuDrawn records how long it took to show.
     */
    public synchronized void trackMenuOpen() {
        menuOpens++;
        menuOpenTime = SystemClock.elapsedRealtime();
    }

    public synchronized void onMenuDrawn() {
        menuDraws++;
        if (menuOpenTime > 0) {
            final long duration = SystemClock.elapsedRealtime() - menuOpenTime;
            menuOpenTime = 0;
            record(TYPE_MENU, (int) duration);
        }
    }

    public synchronized void trackFunOpen() {
        funOpens++;
    }

    /**
     * Sends what was gathered since start (or the last flush), if anything, and clears it.
     */
    public synchronized void flush(Context context) {
        if (timings.size() == 0 && menuOpens == 0 && funOpens == 0 && menuDraws == 0
                && loadFailures == 0 && queries == 0) {
            return;
        }
        final EventTracker.EventExtras extras = EventTracker.newExtra();
        for (int i = 0; i < timings.size(); i++) {
            final long[] timing = timings.valueAt(i);
            final String prefix = "type_" + timings.keyAt(i);
            extras.put(prefix + "_count", String.valueOf(timing[0]));
            extras.put(prefix + "_avg", String.valueOf(timing[1] / timing[0]));
            extras.put(prefix + "_max", String.valueOf(timing[2]));
        }
        extras.put("menu_open", String.valueOf(menuOpens));
        extras.put("menu_draw", String.valueOf(menuDraws));
        extras.put("fun_open", String.valueOf(funOpens));
        extras.put("load_failure", String.valueOf(loadFailures));
        extras.put("queries", String.valueOf(queries));
        extras.put("queried_chars", String.valueOf(queriedChars));
        if (startTime > 0) {
            extras.put("period", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        }
        TraceLogger.logEvent(context, "keyboard", "performance", "item", extras);
        clear();
        startTime = SystemClock.elapsedRealtime();
    }

    private void clear() {
        timings.clear();
        menuOpenTime = 0;
        menuOpens = 0;
        funOpens = 0;
        menuDraws = 0;
        loadFailures = 0;
        queries = 0;
        queriedChars = 0;
    }
}
