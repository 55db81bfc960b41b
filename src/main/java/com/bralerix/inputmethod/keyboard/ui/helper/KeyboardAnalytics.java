package com.bralerix.inputmethod.keyboard.ui.helper;

import android.content.Context;
import android.os.SystemClock;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Keyboard usage events. A session runs from one keyboard launch to the next: it counts the
 * committed words and the gesture inputs, and is reported when the next session starts.
 */
public class KeyboardAnalytics {

    /**
     * Set once a word has been composed in the current session.
     */
    public static boolean sessionStarted;

    private static int commitCount;
    private static int inputCount;

    /**
     * Counts one gesture input.
     */
    public static void countInput() {
        inputCount++;
    }

    /**
     * Counts one committed word.
     */
    public static void updateSessionCounters(Context context) {
        commitCount++;
    }

    /**
     * Reports the session that ends here, if anything was typed in it, and starts a new one.
     */
    public static void logKeyboardLaunch(Context context) {
        if (sessionStarted || commitCount > 0 || inputCount > 0) {
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("commit", String.valueOf(commitCount));
            extras.put("gesture", String.valueOf(inputCount));
            extras.put("composed", sessionStarted ? "1" : "0");
            TraceLogger.logEvent(context, "keyboard_session", "end", "event", extras);
        }
        commitCount = 0;
        inputCount = 0;
        sessionStarted = false;
        TraceLogger.logEvent(context, "keyboard", "launch", "event");
    }

    public static void logKeyboardMenuShown(Context context) {
        TraceLogger.logEvent(context, "keyboard_menu", "show", "page");
    }

    /**
     * A language switch by sliding on the spacebar or from the language menu.
     */
    public static void logLanguageSlide(Context context) {
        TraceLogger.logEvent(context, "keyboard_language", "slide", "event");
    }

    /**
     * A click on the copied text offered by the paste tip.
     *
     * @param copyTime when the text was copied, in SystemClock.elapsedRealtime time
     */
    public static void logCopyPasteTipClick(Context context, String text, long copyTime) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("length", String.valueOf(text == null ? 0 : text.length()));
        extras.put("elapsed", String.valueOf(SystemClock.elapsedRealtime() - copyTime));
        TraceLogger.logEvent(context, "copy_paste_tip", "content", "click", extras);
    }
}
