package com.android.inputmethod.latin.analysis;

import android.content.Context;
import android.util.SparseIntArray;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Collects the word commits that AnalysisLogger and CommitAnalysis see, by commit type, and sends
 * them as one event.
 */
public final class AnalysisReporter {
    private static final SparseIntArray commitsByType = new SparseIntArray();
    private static int commitCount;
    private static int pickedCount;
    private static int typedChars;

    private AnalysisReporter() {
    }

    /**
     * One commit of a word of typedLength chars; picked marks a word chosen from the suggestions.
     */
    static synchronized void recordCommit(int commitType, int typedLength, boolean picked) {
        commitsByType.put(commitType, commitsByType.get(commitType) + 1);
        commitCount++;
        typedChars += typedLength;
        if (picked) {
            pickedCount++;
        }
    }

    /**
     * Sends the counts gathered since the last report, if any, and clears them.
     */
    public static synchronized void report(Context context) {
        if (commitCount == 0) {
            return;
        }
        final EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("commits", String.valueOf(commitCount));
        extras.put("picked", String.valueOf(pickedCount));
        extras.put("typed_chars", String.valueOf(typedChars));
        for (int i = 0; i < commitsByType.size(); i++) {
            extras.put("type_" + commitsByType.keyAt(i), String.valueOf(commitsByType.valueAt(i)));
        }
        TraceLogger.logEvent(context, "keyboard", "commit_analysis", "item", extras);
        clear();
    }

    /**
     * Ends a showing of the keyboard: sends its counts, if any, and starts over.
     */
    public static void reset() {
        report(AppContext.getContext());
    }

    private static void clear() {
        commitsByType.clear();
        commitCount = 0;
        pickedCount = 0;
        typedChars = 0;
    }
}
