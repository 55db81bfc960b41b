/*
 * Holds the top entry mode read from remote config and logs top entry button clicks. The mode is
 * loaded once in the constructor and again on the first reload after reset. A Korean locale
 * overrides the mode to 0, which suppresses every click report. The shown and strip flags are
 * plain state that KeyboardStats sets and reads.
 */
package com.bralerix.inputmethod.keyboard.stats;

import com.kikatech.config.RemoteConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.analytics.EventTracker.EventExtras;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

class TopEntryTracker extends EventReporter {
    private static final String TAG = "b";

    /**
     * Ranges from 0 to 3; config values outside 1 to 3 become 0.
     */
    private int entryMode;
    /**
     * Marks that entryMode reflects the config; reset clears it so the next reload reads the
     * config again.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private boolean topEntryShown;
    private boolean stripEnabled;

    TopEntryTracker() {
        loadState();
    }

    private void reportEntryClick(int entryButton) {
        EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("entry_button", String.valueOf(entryButton));
        logEvent("kb_top_entry_click", eventExtras);
    }

    private synchronized void loadState() {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }

        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // A missing key reads as 0, which leaves the mode at 0.
        int key = remoteConfig.getInt("function_strip_entry_on_top", 0);
        switch (key) {
            case 1:
                entryMode = 1;
                break;
            case 2:
                entryMode = 2;
                break;
            case 3:
                entryMode = 3;
                break;
            default:
                entryMode = 0;
                break;
        }
    }

    synchronized void reload() {
        loadState();
    }

    /**
     * Actions 1, 2, 3 and 5 log the same button number whenever the mode is non-zero. Action 6
     * picks the button from the mode: 1 gives 6, 2 gives 7 and 3 gives 8, so mode 2 with action 6
     * logs button 7. Other actions log nothing.
     */
    void handleAction(int action) {
        int mode = getEntryMode();
        boolean active = mode != 0;

        int entryButton;
        switch (action) {
            case 1:
                if (active) {
                    entryButton = 1;
                    reportEntryClick(entryButton);
                }
                return;
            case 2:
                if (active) {
                    entryButton = 2;
                    reportEntryClick(entryButton);
                }
                return;
            case 3:
                if (active) {
                    entryButton = 3;
                    reportEntryClick(entryButton);
                }
                return;
            case 5:
                if (active) {
                    entryButton = 5;
                    reportEntryClick(entryButton);
                }
                return;
            case 6:
                switch (mode) {
                    case 1:
                        entryButton = 6;
                        reportEntryClick(entryButton);
                        return;
                    case 2:
                        entryButton = 7;
                        reportEntryClick(entryButton);
                        return;
                    case 3:
                        entryButton = 8;
                        reportEntryClick(entryButton);
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    public void setTopEntryShown(boolean shown) {
        topEntryShown = shown;
    }

    synchronized void reset() {
        initialized.set(false);
    }

    void setStripEnabled(boolean enable) {
        stripEnabled = enable;
    }

    public synchronized int getEntryMode() {
        // The locale check runs on each call, so it applies without reloading the config.
        if (KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage())) {
            return 0;
        }
        return entryMode;
    }

    /**
     * Also false for a Korean locale, since it goes through getEntryMode.
     */
    synchronized boolean isEntryActive() {
        return getEntryMode() != 0;
    }

    public boolean isTopEntryShown() {
        return topEntryShown;
    }

    boolean isStripEnabled() {
        return stripEnabled;
    }
}
