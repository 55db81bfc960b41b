package com.android.inputmethod.latin;

import android.os.SystemClock;
import android.util.Log;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.analysis.TypingStats;
import com.bralerix.util2.LogUtil;

/**
 * Trace points of the typing path. Each one writes a verbose line under the "TextInput" tag when
 * that tag is loggable; committed words also go to {@link TypingStats}.
 */
public final class TextInputUtils {

    private static final String TAG = "TextInput";

    private TextInputUtils() {
    }

    private static boolean tracing() {
        return LogUtil.isVerboseLoggable(TAG);
    }

    /**
     * A key or text event arrived from the keyboard view.
     */
    public static void notifyInput(boolean fromKeyboard, int code, int x, int y) {
        if (tracing()) {
            Log.v(TAG, "input " + CharUtils.getCodeName(code) + " at " + x + "," + y
                    + (fromKeyboard ? " from keyboard" : ""));
        }
    }

    /**
     * An input event was handled; startTime is its SystemClock.elapsedRealtime() at arrival.
     */
    public static void recordInputLatency(boolean isKey, int code, long startTime) {
        if (tracing()) {
            Log.v(TAG, (isKey ? "key " : "function key ") + code + " handled in "
                    + (SystemClock.elapsedRealtime() - startTime) + " ms");
        }
    }

    /**
     * Suggestions came back; startTime is the request's SystemClock.elapsedRealtime().
     */
    public static void logTime(long startTime) {
        if (tracing()) {
            Log.v(TAG, "suggestions in " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        }
    }

    public static void logKeyCode(int code) {
        if (tracing()) {
            Log.v(TAG, "char " + CharUtils.getCodeName(code));
        }
    }

    public static void logTypedWord(String word) {
        if (tracing()) {
            Log.v(TAG, "composing \"" + word + "\"");
        }
    }

    /**
     * A word was committed. A commit where the auto-correction replaced what was typed counts as
     * matched in TypingStats.
     *
     * @param candidate the auto-correction offered for the word (the typed word when none)
     * @param typed the word as typed
     * @param committed the word written into the editor
     */
    public static void logWordChange(String candidate, String typed, String committed) {
        String expected = candidate == null ? "" : candidate;
        String typedWord = typed == null ? "" : typed;
        String written = committed == null ? "" : committed;
        TypingStats stats = TypingStats.getInstance();
        stats.markFromComparison(expected, typedWord, written);
        stats.log(expected, typedWord, written);
        if (tracing()) {
            Log.v(TAG, "commit \"" + written + "\" typed \"" + typedWord + "\"");
        }
    }

    /**
     * A separator or symbol was committed on its own.
     */
    public static void logClear() {
        if (tracing()) {
            Log.v(TAG, "commit separator");
        }
    }

    public static void logSpaceCommit() {
        if (tracing()) {
            Log.v(TAG, "space commits the word");
        }
    }

    public static void logCorrection() {
        if (tracing()) {
            Log.v(TAG, "auto-correction applied");
        }
    }

    public static void logRevert(String committed, String previousWord, String typed) {
        if (tracing()) {
            Log.v(TAG, "revert \"" + committed + "\" to \"" + typed + "\" after \"" + previousWord + "\"");
        }
    }

    public static void logBackspace(SuggestionFilter composer, SuggestionInfo shown, int index) {
        if (tracing()) {
            Log.v(TAG, "delete (" + index + ") composing \"" + composer.getWord() + "\", "
                    + (shown == null ? 0 : shown.size()) + " suggestions shown");
        }
    }
}
