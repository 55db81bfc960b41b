package com.android.inputmethod.latin.analysis;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports the kinds of editors the keyboard types into: each distinct (app, input type, action)
 * is sent once per process.
 */
public final class EditorAnalyzer {
    /** Distinct editors remembered; later ones are no longer reported. */
    private static final int MAX_EDITORS = 200;

    private static final Set<String> reportedEditors = new HashSet<>();
    private static String currentEditor;
    private static long startTime;

    private EditorAnalyzer() {
    }

    private static String keyOf(EditorInfo editorInfo) {
        return editorInfo.packageName + "|" + Integer.toHexString(editorInfo.inputType) + "|"
                + (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    /**
     * Marks the start of input into the editor.
     */
    public static synchronized void onInputStart(EditorInfo editorInfo) {
        if (editorInfo == null || TextUtils.isEmpty(editorInfo.packageName)) {
            currentEditor = null;
            return;
        }
        currentEditor = keyOf(editorInfo);
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sends the editor's app, input type and action unless that editor was sent before. Only an
     * editor whose input was started is reported.
     */
    public static synchronized void onInputEnd(EditorInfo editorInfo) {
        if (editorInfo == null || TextUtils.isEmpty(editorInfo.packageName)) {
            return;
        }
        final String key = keyOf(editorInfo);
        if (!key.equals(currentEditor) || reportedEditors.contains(key)
                || reportedEditors.size() >= MAX_EDITORS) {
            return;
        }
        reportedEditors.add(key);
        final EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("package", editorInfo.packageName);
        extras.put("input_type", Integer.toHexString(editorInfo.inputType));
        extras.put("ime_action", String.valueOf(editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION));
        extras.put("duration", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        TraceLogger.logEvent(AppContext.getContext(), "keyboard", "editor_info", "item", extras);
    }
}
