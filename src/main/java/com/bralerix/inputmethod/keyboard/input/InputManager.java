/*
 * Connects the keyboard to the focused editor through one shared instance. init must run before
 * any other call, because the other methods use the connector, composer, dictionary, engine and
 * helper it creates directly. Keys and text go through the helper and out through the connector,
 * usually inside a batch edit so the editor applies them as one change. Gesture (batch) input is
 * bracketed by onStartBatchInput and onEndBatchInput, and commitCount lets autoCommitPending act
 * only on suggestions whose sequence number has reached it. The state field carries PHANTOM
 * between calls, which tells the next commit or caps check that an automatic space is pending.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.SuggestionListener;
import com.android.inputmethod.latin.TextInputUtils;
import com.android.inputmethod.latin.analysis.CommitAnalysis;
import com.android.inputmethod.latin.navigation.NavigationSuggestionsView;
import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.manager.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.manager.stats.SuggestStats;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util2.LogUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Manages text input between the keyboard and the current editor.
 */
public class InputManager {

    /**
     * Eagerly created singleton. The constructor is private, so getInstance always returns this
     * one object and every caller shares its session state.
     */
    private static InputManager INSTANCE = new InputManager();
    InputConnector connection;
    InputState state;
    SuggestionFilter composer;
    /**
     * Last known selection bounds, -1 until setSelection or onUpdateSelection records a real
     * position. onUpdateSelection compares each new position against these values.
     */
    int selectionStart = -1;
    int selectionEnd = -1;
    InputMethodService inputMethodService;
    /**
     * Suggestion read by autoCommitPending and passed to the commit reports. startInput sets it to
     * SuggestionInfo.EMPTY rather than null.
     */
    SuggestionInfo lastSuggestion;
    /**
     * onStartBatchInput sets this so the first commit after a gesture starts is not counted as a
     * perfect click. Both commit methods clear it once they have committed.
     */
    boolean ignoreNextCommit;
    private WordEngine suggestEngine;
    private DictionaryFacilitator dictionary;
    private InputHelper session;
    private boolean batchInputActive;
    /**
     * Threshold for auto-commit. It starts at 1 and rises with each auto-commit and each gesture
     * end. A suggestion qualifies only while its sequenceNumber is at least this value.
     */
    private int commitCount = 1;

    private InputManager() {
    }

    public static InputManager getInstance() {
        return INSTANCE;
    }

    /**
     * Send a down and up key press for the keyCode.
     *
     * @param keyCode the keyCode to send.
     */
    public void sendKeyPress(final int keyCode) {
        // Both events share this down time, while the up event gets a fresh event time, so the
        // editor sees one press that lasts from down to up. The flags mark both events as coming
        // from a soft keyboard that keeps touch mode.
        final long eventTime = SystemClock.uptimeMillis();
        connection.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        connection.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    public void setSelection(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
    }

    /**
     * Initialize a new session.
     * Creates/Resets new {@link InputConnector}, {@link SuggestionFilter}, {@link DictionaryFacilitator}, {@link WordEngine} and {@link InputHelper}.
     */
    public void init(InputMethodService inputMethodService) {
        this.inputMethodService = inputMethodService;
        // Each call replaces all five objects, so anything held by the previous helper or engine
        // is dropped.
        connection = new InputConnector(inputMethodService);
        composer = new SuggestionFilter();
        dictionary = new DictionaryFacilitator(this.inputMethodService);
        suggestEngine = EngineManager.createEngine(this.inputMethodService, dictionary);
        session = new InputHelper(this, suggestEngine);
    }

    /**
     * Auto-commits the first word of the current suggestion when allowed,
     * then requests new suggestions while batch input is active.
     *
     * @param callback the suggestion callback
     */
    public void autoCommitPending(SuggestionListener callback) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Auto-commit needs the gesture-space setting. The suggestion request further down is
        // posted whether or not that setting is on, as long as a gesture is active.
        if (settings.isGestureSpaceAware()) {
            SuggestionInfo.SuggestedWord suggestion = lastSuggestion.getSuggestedWord();
            // Example: with commitCount 1 and sequenceNumber 1, the word is committed and
            // commitCount becomes 2. A repeat call with the same suggestion then fails the test 1
            // >= 2 and commits nothing.
            if (suggestion != null && lastSuggestion.sequenceNumber >= commitCount) {
                if (suggestion.dictionary.shouldAutoCommit(suggestion)) {
                    // Only the text before the first space is committed; for example, "good
                    // morning" commits "good".
                    String[] append = suggestion.word.split(" ", 2);
                    // Notify the callback which suggestion is committed.
                    callback.onSuggestionCommitted(suggestion.secondWordIndex);
                    // The space is inserted before the word. PHANTOM then makes the next commit
                    // add another space ahead of its own text.
                    session.insertAutoSpace();
                    connection.commitText(append[0], 0);
                    state = InputState.PHANTOM;
                    session.postNotifyCursor();
                    composer.setMode(session.getKeyboardMode());
                    commitCount++;
                }
            }
        }
        if (batchInputActive) {
            session.postSuggestionRequest(callback, commitCount);
        }
    }

    /**
     * Sets the keyboard used by the input helper.
     */
    public void setKeyboardListener(Keyboard keyboard) {
        session.keyboard = keyboard;
    }

    /**
     * Adds a listener to the input helper.
     */
    public void setSuggestionListener(KeyboardActionListener listener) {
        session.addListener(listener);
    }

    /**
     * Handle an input event inside a batch edit.
     *
     * @param event The InputEvent to process.
     */
    public void onEventInput(InputEvent event) {
        LogUtil.log("xthkb", "InputManager onEventInput()");
        // Start of the latency that is recorded at the end. It covers the helper's handling and
        // the update that follows.
        final long startTime = SystemClock.elapsedRealtime();
        session.updateKeyTimers(event);
        // The helper's edits are grouped into one batch edit. updateInputAfter runs only after the
        // batch has closed.
        connection.beginBatchEdit();

        // Events without a key code go to handleInputEvent and also post a function-press event on
        // the bus. All other events go to handleNonFunction.
        if (event.hasNoKeyCode()) {
            session.handleInputEvent(event);
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_FUNCTION_INPUT_PRESS));
        } else {
            session.handleNonFunction(event);
        }
        connection.endBatchEdit();

        session.updateInputAfter(event);

        TextInputUtils.recordInputLatency(!event.hasNoKeyCode(), event.code, startTime);
    }

    /**
     * Commit text into the text window.
     *
     * @param input the text we want to commit now.
     */
    public void commitText(final String input) {
        LogUtil.log("xthkb", "InputManager commitText()=" + input);

        //efficiency tracker
        EfficiencyTracker.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyTracker.getInstance().countType();
        KeyboardStats.getInstance().onTextInput();

        // The converted string, not input, is what gets committed and stored in pendingText.
        String text = InputEvent.createSoftwareString(input, -4).getOutputText().toString();
        connection.beginBatchEdit();

        // Finish the active composition, or reset the composer when nothing is being composed.
        if (composer.isEnabled()) {
            CommitAnalysis.getInstance()
                    .reportCommit(false, composer, lastSuggestion, 6);
            session.commitText(text);
        } else {
            composer.reset();
            session.lastSuggestion = SuggestedWords.EMPTY;
        }

        // A space left pending by a gesture start or an auto-commit goes in ahead of the text,
        // inside the same batch edit.
        if (state == InputState.PHANTOM) {
            session.insertAutoSpace();
        }

        // Right after a gesture starts this is skipped, because onStartBatchInput sets
        // ignoreNextCommit.
        if (!ignoreNextCommit) {
            //suggest tracker
            SuggestStats.onPerfectClick();
            session.needsRevert = true;
        }

        // Cursor position 1 places the cursor just after the committed text.
        connection.commitText(text, 1);
        connection.endBatchEdit();


        // The state is cleared here, so a pending phantom space is inserted only once.
        state = InputState.NONE;
        session.pendingText = text;
        session.clearSuggestions();
        ignoreNextCommit = false;

        KeyboardAnalytics.updateSessionCounters(AppContext.getContext());
    }

    public void setLocale(Locale locale, SettingsReader settings) {
        dictionary.setLocaleAndSettings(locale, settings);
        suggestEngine.loadLocale(locale, settings);
    }

    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
        // Changes the helper caused itself (inputChanged), or that the connector reports as lying
        // between the old and new start, are only recorded. Returning false means nothing was
        // handled.
        if (session.inputChanged || connection.isCursorBetween(selectionStart, newSelStart)) {
            session.inputChanged = false;
            selectionStart = newSelStart;
            selectionEnd = newSelEnd;
            return false;
        }
        state = InputState.NONE;
        // Example: composer enabled, old selection 10..10, new selection 12..12. shouldReset is
        // true and neither selection is a range, so the move counts as perfect unless
        // shouldSkipMove(2) returns true.
        boolean shouldReset = selectionStart != newSelStart || selectionEnd != newSelEnd
                || !composer.isEnabled();
        boolean isSeparateSelection = selectionStart != selectionEnd || newSelStart != newSelEnd;
        boolean isPerfectMove = shouldReset
                && (isSeparateSelection || !composer.shouldSkipMove(newSelStart - selectionStart));
        if (isPerfectMove) {
            // A perfect move commits the candidate at the new cursor. Any other move just resets
            // the connector to the new cursor.
            session.commitCandidateIndex(newSelStart);
        } else {
            connection.resetToCursor(newSelStart, false);
        }
        session.composer.reset();
        session.inputChanged = false;
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        session.postNotifyCursor();
        TraceLogger.trackCode(inputMethodService, -30, newSelStart, oldSelStart);
        return true;
    }

    public void reloadSuggestEngine() {
        // dictionary is null only before init, and in that case nothing is rebuilt.
        if (dictionary != null) {
            if (suggestEngine != null) {
                // The old engine is finished before it is replaced. The new engine loads the
                // locale and settings stored in the dictionary, so it matches the current
                // language, and the helper is switched to it.
                suggestEngine.finishInput();
            }
            suggestEngine = EngineManager.createEngine(inputMethodService, dictionary);
            suggestEngine.loadLocale(dictionary.getLocale(), dictionary.getSettings());
            session.setEngine(suggestEngine);
        }
    }

    public void onEndBatchInput(SuggestionListener callback) {
        LogUtil.log("xthkb", "InputManager onEndBatchInput()");
        // Does work only if onStartBatchInput ran. The request uses -1 rather than commitCount.
        // Raising commitCount afterwards means a later autoCommitPending needs a suggestion from a
        // newer batch.
        if (batchInputActive) {
            session.postSuggestionRequest(callback, -1);
            commitCount++;
            batchInputActive = false;
        }
    }

    public void handleSuggestionClick(KeyboardActionListener listener) {
        session.removeListener(listener);
    }

    /**
     * commit text directly. without any conversions.
     */
    public void commitTextDirectly(String value) {
        // Unlike commitText, this skips the batch edit, composer handling, phantom space, text
        // conversion and start time. Only the type count and perfect-click tracking run.
        LogUtil.log("xthkb", "InputManager commitTextDirectly()=" + value);

        //efficiency tracker
        EfficiencyTracker.getInstance().countType();
        KeyboardStats.getInstance().onTextInput();

        if (!ignoreNextCommit) {
            //suggest tracker
            SuggestStats.onPerfectClick();
            session.needsRevert = true;
        }
        connection.commitText(value, 1);
        ignoreNextCommit = false;

        KeyboardAnalytics.updateSessionCounters(AppContext.getContext());
    }

    public void startInput() {
        LogUtil.log("xthkb", "InputManager startInput()");
        // The helper, composer and state are all reset, so nothing carries over from the previous
        // field.
        session.startInput();
        composer.reset();
        state = InputState.NONE;
        lastSuggestion = SuggestionInfo.EMPTY;
    }

    public void finishInput() {
        // Text still being composed in the editor is finished only while a composition is active.
        // The composer and the last suggestions are cleared either way.
        if (composer.isEnabled()) {
            connection.finishComposing();
        }
        composer.reset();
        session.lastSuggestion = SuggestedWords.EMPTY;
    }

    public void closeDictionaries() {
        suggestEngine.finishInput();
        dictionary.resetDictionaries();
    }

    public WordEngine getSuggestEngine() {
        return suggestEngine;
    }

    public void onStartBatchInput() {
        LogUtil.log("xthkb", "InputManager onStartBatchInput()");

        //efficiency tracker
        EfficiencyTracker.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyTracker.getInstance().countType();
        KeyboardStats.getInstance().onTextInput();

        // batchInputActive lets autoCommitPending and onEndBatchInput act. ignoreNextCommit keeps
        // the first commit after the gesture out of the perfect-click count.
        batchInputActive = true;
        ignoreNextCommit = true;
        connection.beginBatchEdit();

        // Any composition in progress is finalized before the gesture: a selected candidate is
        // committed at the selection start, zero or one composed characters go through
        // applyCorrection, and longer text goes through commitFromSuggestion.
        if (composer.isEnabled()) {
            int composingLength = composer.getComposingLength();
            if (composer.isCandidateSelected()) {
                // The user history is updated only when this engine check passes.
                if (EngineManager.usesKikaEngine()) {
                    session.updateUserHistory("", composer.getComposingText(), 1);
                }
                session.commitCandidateIndex(selectionStart);
            } else if (composingLength <= 1) {
                CommitAnalysis.getInstance()
                        .reportCommit(false, composer, lastSuggestion, 5);
                session.applyCorrection("");
            } else {
                CommitAnalysis.getInstance()
                        .reportCommitAt(0, false, composer, lastSuggestion, 5);
                session.commitFromSuggestion("");
            }
            // Marks the coming selection change as self-caused, so onUpdateSelection only records
            // it.
            session.inputChanged = true;
        }
        // Example: with "hi" before the cursor, 'i' is a letter, so state becomes PHANTOM and the
        // gesture word will be preceded by an automatic space.
        int codePoint = connection.getCodePointBeforeCursor();
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (Character.isLetterOrDigit(codePoint) || settings.isSymbolFollowedBySpace(codePoint)) {
            state = InputState.PHANTOM;
        }
        connection.endBatchEdit();
        // The composer mode is refreshed from the helper's keyboard mode after the batch edit has
        // closed.
        composer.setMode(session.getKeyboardMode());
        AnalyticsModule log = (AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG);
        log.onPauseSession();
    }

    public boolean isBatchInputActive() {
        return batchInputActive;
    }

    public void refreshSuggestionsAfterCommit() {
        session.postSelectionUpdate();
    }

    public void refreshSuggestionsAfterDelete() {
        session.postSelectionUpdate();
    }

    /**
     * Returns the caps mode for the current cursor position.
     *
     * @return The auto cap type the user should have (NONE, WORD, SENTENCE)
     */
    public int getPredictionMode() {
        KeyboardSettings mSettings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        String currentLocale = KeyboardSession.getInstance().getCurrentLocale().toString();
        // The locale string is tested as a substring of this comma-separated list. With the flag
        // on, matching locales get 0, and any locale starting with zh gets 0 regardless of the
        // flag.
        if (FeatureFlags.limitAutoCap && "vi,th,myz,lo_LA,hi,my_MM,bn,zh"
                .contains(currentLocale)) {
            return 0;
        }
        if (currentLocale.startsWith("zh")) {
            return 0;
        }
        // Also returns 0 when auto-cap is off or there is no editor info. Otherwise the connector
        // computes the caps mode from the input type and is told whether a phantom space is
        // pending.
        if (!mSettings.isAutoCapEnabled()) {
            return 0;
        }
        EditorInfo editorInfo = inputMethodService.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return 0;
        }
        return connection.getCursorCapsMode(editorInfo.inputType, InputState.PHANTOM == state);
    }

    public int getCursorCandidateIndex() {
        // Returns -1 when the composer is inactive or the stored selection falls outside it.
        if (session.composer.isActive() && session.composer.isCursorInside(selectionStart, selectionEnd)) {
            return session.composer.getCandidateIndex();
        }
        return -1;
    }

    public synchronized String getTextBeforeCursor() {
        // At most 1024 characters are read, and a null result becomes an empty string.
        CharSequence textBeforeCursor = connection.getTextBeforeCursor(1024, 0);
        String text = textBeforeCursor != null ? textBeforeCursor.toString() : "";
        return text;
    }

    public synchronized String getTextAfterCursor() {
        // Uses the connector's cached text rather than a fresh read from the editor.
        CharSequence textAfterCursor = connection.getCachedTextAfterCursor();
        String s = textAfterCursor != null ? textAfterCursor.toString() : "";
        return s;
    }

    public synchronized String getSurroundingText() {
        // Appends the text before the cursor, then the selected text, then the text after it,
        // skipping any part that is empty.
        StringBuffer sb = new StringBuffer();
        String text = getTextBeforeCursor();
        if (!TextUtils.isEmpty((CharSequence) text)) {
            sb.append(text);
        }
        CharSequence charSequenceExtractedText = connection.getSelectedText(0);
        if (!TextUtils.isEmpty(charSequenceExtractedText)) {
            sb.append(charSequenceExtractedText);
        }
        text = getTextAfterCursor();
        if (!TextUtils.isEmpty((CharSequence) text)) {
            sb.append(text);
        }
        return sb.toString();
    }

    public boolean isComposingActive() {
        return session.batchCommitted;
    }

    public void resetComposer() {
        // Same clearing as finishInput, but without finishing the composition in the editor.
        if (composer != null) {
            composer.reset();
        }
        session.lastSuggestion = SuggestedWords.EMPTY;
    }

    /**
     * Replaces the editor's text around the cursor with text and puts the cursor after it.
     */
    public void setText(String text) {
        connection.beginBatchEdit();
        // Composition is finished first, so the deletion and the new commit act on plain text. All
        // three steps are applied as one batch edit.
        connection.finishComposing();
        connection.deleteBackward(1024, 1024);
        connection.commitText(text, 1);
        connection.endBatchEdit();
    }

    public void reloadTextAroundCursor() {
        connection.beginBatchEdit();
        connection.finishComposing();
        connection.deleteBackward(1024, 1024);
        connection.endBatchEdit();
        // The candidate commit runs after the batch edit has closed, at the stored selection
        // start.
        session.commitCandidateIndex(selectionStart);
    }

    /**
     * get the input connection
     */
    public InputConnector getConnection() {
        return connection;
    }

    /**
     * get the suggestion callback
     */
    public SuggestionCallback getEfficiencyTracker() {
        return session.inputCallback;
    }

    /**
     * get the current navigation state item action listener
     */
    public NavigationSuggestionsView.OnItemActionListener getNavigationState() {
        return session.navigationListener;
    }

    /**
     * flush any pending suggestions
     */
    public void flushPending() {
        session.clearSuggestions();
    }

    /**
     * Get current editor info
     */
    public EditorInfo getCurrentEditorInfo() {
        // Editor info comes from the service only when the top entry is hidden and the strip is
        // disabled. Otherwise the holder's stored info is returned.
        if (!KeyboardStats.getInstance().isTopEntryShown()
                && !KeyboardStats.getInstance().isStripEnabled()) {
            return inputMethodService.getCurrentInputEditorInfo();
        }
        return InputEditorInfoHolder.getInstance().getEditorInfo();
    }

    public int getSuggestionCount() {
        return session.getKeyboardMode();
    }
}
