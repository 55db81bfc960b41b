/*
 * Process-wide facade that routes keyboard lifecycle, typing and suggestion callbacks to three
 * trackers: SessionTracker for typing sessions, SuggestTracker for suggestion and emoji events,
 * and TopEntryTracker for the top entry configuration. Show and hide calls fan out to several
 * trackers. Callers must pair onKeyboardShow with onKeyboardHide for config reloads and
 * once-per-show logging to work. Most other methods forward to a single tracker.
 */
package com.bralerix.inputmethod.keyboard.stats;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.bralerix.inputmethod.keyboard.voice.VoiceKeyGate;

public class KeyboardStats {

    private static final String TAG = "e";

    private static KeyboardStats instance;

    private SessionTracker sessionTracker = new SessionTracker();

    private TopEntryTracker topEntryTracker = new TopEntryTracker();
    private SuggestTracker suggestTracker = new SuggestTracker();

    /**
     * Lazily creates the single instance, checking again under the class lock so two first callers
     * cannot both construct one.
     */
    public static KeyboardStats getInstance() {
        if (instance == null) {
            synchronized (KeyboardStats.class) {
                if (instance == null) {
                    instance = new KeyboardStats();
                }
            }
        }
        return instance;
    }

    public SuggestionInfo getSuggestions(String key) {
        return suggestTracker.buildSuggestions(key);
    }

    public void onTopEntryAction(int action) {
        topEntryTracker.handleAction(action);
    }

    public void onSuggestItemClick(int suggestWordIndex, boolean sameInsert) {
        suggestTracker.onSuggestItemClick(suggestWordIndex, sameInsert);
    }

    public void onStartInputView(EditorInfo info, boolean restarting) {
        sessionTracker.onStartInputView(info, restarting);
    }

    public void setTopEntryShown(boolean shown) {
        topEntryTracker.setTopEntryShown(shown);
    }

    public void onTextInput() {
        sessionTracker.onTextInput();
    }

    public void onEmojiShown(int userDel) {
        suggestTracker.onEmojiShown(userDel);
    }

    public void setStripEnabled(boolean enable) {
        topEntryTracker.setStripEnabled(enable);
    }

    public void onDelete() {
        sessionTracker.onDelete();
    }

    public void onEmojiItemClick(int userDel) {
        suggestTracker.onEmojiItemClick(userDel);
    }

    /**
     * Re-reads the entry mode from remote config only if onKeyboardHide cleared the loaded flag;
     * the first show reuses the value loaded in the TopEntryTracker constructor.
     */
    public void onKeyboardShow() {
        topEntryTracker.reload();
        sessionTracker.onStartInput();
    }

    public void onDefaultSuggestItemClick(int suggestWordIndex) {
        suggestTracker.onDefaultSuggestItemClick(suggestWordIndex);
    }

    /**
     * Ends any typing session without reporting it, and clears flags so the next show reloads the
     * entry mode and may log the default suggest appearance again.
     */
    public void onKeyboardHide() {
        topEntryTracker.reset();
        sessionTracker.onFinishInput();
        suggestTracker.reset();
    }

    public int getEntryMode() {
        return topEntryTracker.getEntryMode();
    }

    public boolean isEntryActive() {
        return topEntryTracker.isEntryActive();
    }

    /**
     * True only when the entry mode is 3 and the voice key is enabled; a Korean locale forces mode
     * 0 and so gives false.
     */
    public boolean shouldShowTopEntry() {
        boolean switchOn = getEntryMode() == 3;
        return VoiceKeyGate.isVoiceKeyEnabled() && switchOn;
    }

    public SuggestionInfo buildDefaultSuggestions() {
        return suggestTracker.buildDefaultSuggestions();
    }

    public void onDefaultSuggestShown() {
        suggestTracker.onDefaultSuggestShown();
    }

    public void resetSuggestTracking() {
        suggestTracker.reset();
    }

    public boolean isTopEntryShown() {
        return topEntryTracker.isTopEntryShown();
    }

    public boolean isStripEnabled() {
        return topEntryTracker.isStripEnabled();
    }
}
