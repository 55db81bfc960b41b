/*
 * Keyboard lifecycle listener whose active callbacks feed analytics and statistics. It starts
 * performance tracking on creation and logs how long the input view took to appear, together with
 * a few settings. On reset it flushes and resets counters, and on release it reports a switch to
 * another input method. It reads shared values from KeyboardSessionState (resume time, whether the
 * input view is shown) and from the settings service. Several callbacks are left empty.
 */
package com.bralerix.inputmethod.keyboard.receiver;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.utils.ImeUtils;
import com.android.inputmethod.latin.analysis.AppActivityMonitor;
import com.android.inputmethod.latin.analysis.AnalysisReporter;
import com.android.inputmethod.latin.analysis.EditorAnalyzer;
import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.android.inputmethod.latin.analysis.SpaceCounter;
import com.android.inputmethod.latin.analysis.TypingStats;
import com.common.config.AppFlags;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.download.core.log.DownloadLog;
import com.bralerix.inputmethod.keyboard.DynamicKeyStats;
import com.bralerix.inputmethod.keyboard.manager.stats.InputStats;
import com.bralerix.inputmethod.keyboard.manager.stats.SuggestStats;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardLifecycle;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.pushmsg.PullMsgScheduler;

public class ImeStateListener implements KeyboardLifecycle {

    /**
     * True only when the editor currently attached to LatinIME belongs to the fixed package name
     * below; a null editor or an empty package gives false.
     */
    private boolean isEmojiImeActive() {
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        return editorInfo != null && !TextUtils.isEmpty(editorInfo.packageName)
                && editorInfo.packageName.equals("com.mittit.coolkeyboard.emoji");
    }

    @Override
    public void onCreate() {
        PerformanceTracker.getInstance().start();
        PullMsgScheduler.loadTimestamps();
    }

    @Override
    public void init(Context context) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        // Milliseconds from the stored resume time to now, which is meaningful only if that time
        // was taken with SystemClock.elapsedRealtime; for example, resume 10000 and now 10350 give
        // "350", and an unset resume time of 0 yields the whole uptime.
        extras.put("time", String.valueOf(SystemClock.elapsedRealtime() - KeyboardSessionState.getInstance().getResumeTime()));
        extras.put("type", "1");
        extras.put("key_preview_popup_dismiss_delay",
                String.valueOf(KeyboardSettings.getPreviewPopupDismissDelay(PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()), AppContext.getContext().getResources())));
        extras.put("adjust_key_position", String.valueOf(KeyboardSettings.getAdjustKeyPosition()));
        // A missing theme is logged as the literal string "null" instead of dereferencing null.
        extras.put("current_theme",
                ThemeManager.getInstance().getTheme() != null ? ThemeManager.getInstance().getTheme().getThemeKey() : "null");
        // The same extras go to two sinks, the trace logger and the analytics manager.
        TraceLogger.logTraceEvent(AppContext.getContext(), "keyboard_inputview", "create_time", "item", extras);
        AnalyticsManager.getInstance().logEventWithFlags("keyboard_inputview_create_time", extras.getBundle(), 2);
    }

    @Override
    public void onConfigChanged(Configuration config) {
    }

    @Override
    public void attachView(View view) { }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        // Overwrites a static field on EventTracker with the current editor's package; editorInfo
        // must not be null here.
        EventTracker.productId = editorInfo.packageName;

        EditorAnalyzer.onInputStart(editorInfo);
        EditorAnalyzer.onInputEnd(editorInfo);

        DynamicKeyStats.refreshEnabled();
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom, int oldLeft, int oldTop) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onDestroy() {
        // onDestroy here only logs and reports; the per-session counters are cleared in onReset
        // instead.
        TraceLogger.logEvent(AppContext.getContext(), "core_count_keyboard_popup");
        AnalysisReporter.report(AppContext.getContext());
    }

    @Override
    public void onFinishInput(EditorInfo editorInfo, boolean restarting) {
        if (editorInfo.fieldId == -1) {
            "com.android.vending".equals(editorInfo.packageName);
        }

        // The activity monitor gets finish-input calls only while the static AppFlags switch is
        // on, though onReset resets it regardless.
        if (AppFlags.appActivityMonitorEnabled) {
            AppActivityMonitor.getInstance().onFinishInput(editorInfo, restarting);
        }
    }

    @Override
    public void onReset() {
        // The flush, expiry checks, reports and resets run one after another with nothing caught,
        // so an exception in one skips all later ones.
        PerformanceTracker.getInstance().flush(AppContext.getContext());
        TypingStats.getInstance().resetIfExpired();
        SpaceCounter.resetIfExpired();
        DynamicKeyStats.reportStats();
        PullMsgScheduler.fetchIfDue();
        AnalysisReporter.reset();
        AppActivityMonitor.getInstance().reset();
        SuggestStats.reportAndReset(AppContext.getContext());
        InputStats.resetIfExpired(AppContext.getContext());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void resumePanels() {
    }

    @Override
    public void pausePanels() {
    }

    @Override
    public void onRelease() {
        // A switch-out is reported only when the system's current IME name is known and does not
        // start with the same fixed package name that isEmojiImeActive checks.
        InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        String currentIme = ImeUtils.getCurrentImeName(AppContext.getContext(), imm);
        if (currentIme != null && !currentIme.startsWith("com.mittit.coolkeyboard.emoji")) {
            DownloadLog.log("Change IME to => " + currentIme);
            // The screen value stays empty unless one of the three cases below matches.
            String screen = "";
            boolean isEmojiKeyboard = isEmojiImeActive();
            KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // Case order matters: split mode plus an editor in the fixed package gives "push" and
            // also turns split off; that editor alone gives "app"; otherwise "keyboard" only if
            // the input view was shown. For example, split on and the editor in that package yield
            // "push" and split cleared.
            if (settings.isKeyboardSplit() && isEmojiKeyboard) {
                screen = "push";
                settings.setKeyboardSplit(false);
            } else if (isEmojiKeyboard) {
                screen = "app";
            } else if (KeyboardSessionState.getInstance().isInputViewShown()) {
                screen = "keyboard";
            }
            // An empty locale is sent when no current language is set.
            String locale = KeyboardLanguageManager.getInstance().getCurrentLanguage() != null ?
                    KeyboardLanguageManager.getInstance().getCurrentLanguage().getLocale() : "";
            EventTracker.EventExtras extras = new EventTracker.EventExtras();
            extras.put("ime", currentIme)
                    .put("screen", screen)
                    .put("locale", locale);
            TraceLogger.logTechEvent(AppContext.getContext(), "keyboard",
                    "change_out", "tech", extras);
            AnalyticsManager.getInstance().logEventWithFlags("keyboard_change_out", extras.getBundle(), 2);
        }
    }

    public void dispose() {
    }

}
