/*
 * Turns key events into editor edits and keeps the suggestion strip in step with the text. Key
 * handlers such as handleInputEvent, handleNonFunction and handleNormalInput run on the caller's
 * thread and edit text through session.connection and session.composer. Each edit ends in
 * postUpdate or scheduleUpdate, which bumps requestSequence and posts FETCH_SUGGESTIONS to a
 * background HandlerThread. That thread queries the WordEngine and posts the results to the UI
 * handler, which applies them only if their sequence number is still current and then tells the
 * weakly held listeners. Shared state such as lastSuggestion, the session's selection fields and
 * InputState is read and written on both threads.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.engine.DictionaryGroup;
import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.core.engine.suggest.SuggestionsReadyCallback;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.SuggestionListener;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.TextInputUtils;
import com.android.inputmethod.latin.analysis.AnalysisLogger;
import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.android.inputmethod.latin.analysis.SpaceCounter;
import com.android.inputmethod.latin.common.text.BatchComposer;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.android.inputmethod.latin.common.text.KeyboardUtils;
import com.android.inputmethod.latin.common.text.WordMatch;
import com.android.inputmethod.latin.navigation.NavigationItem;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.android.inputmethod.latin.navigation.NavigationSuggestionsView;
import com.android.inputmethod.latin.utils.CapsUtils;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.compat.AutoCorrectSpans;
import com.bralerix.inputmethod.keyboard.DynamicKeyStats;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.manager.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.manager.stats.InputStats;
import com.bralerix.inputmethod.keyboard.manager.stats.SuggestStats;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.drarino.EmPreviewViewWrapper;
import com.bralerix.inputmethod.keyboard.ui.util.MessageSender;
import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;
import com.bralerix.manager.ChristmasRainManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for InputManager which mainly handles key input, suggestions and
 * listener notifications of the IME.
 */
class InputHelper {

    // Messages handled on the background thread.
    private static final int FETCH_SUGGESTIONS = 1000;
    /**
     * Codes in the 1000 range go only to backgroundHandler, so they run on the HandlerThread
     * started in the constructor.
     */
    private static final int REQUEST_SUGGESTIONS = 1001;
    private static final int UPDATE_RECOMMEND = 1002;
    private static final int REQUEST_FROM_SUGGESTION_QUEUE = 1005;
    private static final int NOTIFY_EDITOR_TEXT = 1007;
    private static final int REQUEST_SELECTION_TEXT = 1008;

    // Messages handled on the UI thread.
    private static final int HANDLE_UPDATE_SUGGESTIONS = 2000;
    /**
     * Codes in the 2000 range go to uiHandler and run on the thread that built this helper.
     */
    private static final int HANDLE_UPDATE_COMPLETIONS = 2001;
    private static final int HANDLE_NOTIFY_SUGGESTIONS = 2003;
    private static final int HANDLE_ON_UPDATE_SELECTION = 2005;
    private static final int HANDLE_CLAMP_SELECTION = 2006;
    private static final int HANDLE_ON_BATCH_SUGGESTION = 2007;
    private static final int HANDLE_UPDATE_CURSOR = 2009;
    private static final int HANDLE_COMMIT_FROM_SUGGESTION = 2010;
    private static final int HANDLE_ON_EDITOR_ACTION = 2011;
    private static final int HANDLE_ON_OPTION_SELECT = 2012;
    private static final int HANDLE_NOTIFY_EDITOR_INFO = 2016;
    private static final int SHOW_PUMPKIN_FALL = 2017;
    private static final int SHOW_GIFT_FALL = 2018;

    // Messages handled by the listener handler.
    private static final int HANDLE_REGISTER_LISTENER = 2016;
    /**
     * These values repeat HANDLE_NOTIFY_EDITOR_INFO (2016) and SHOW_PUMPKIN_FALL (2017), but they
     * are only ever sent to listenerHandler, whose switch is separate, so the two sets of codes
     * never meet in one handleMessage.
     */
    private static final int HANDLE_UNREGISTER_LISTENER = 2017;

    /**
     * A second composer, used only by toggleSelectionCase to cycle the case of a selected range;
     * word composing goes through session.composer instead.
     */
    BatchComposer composer;
    /**
     * Set when a commit left the word exactly as typed; the next backspace counts it as a perfect
     * undo and clears it, and any character key clears it as well.
     */
    boolean needsRevert = false;
    /**
     * Uptime of the previous key, used by updateKeyTimers to decide whether a delete belongs to
     * the same held run.
     */
    private long lastKeyTime;
    /**
     * Timestamp of the last space; shouldAutoSpace compares the next space against it. Any key
     * other than code 32 resets it to 0, and a completed double-space resets it too, so a third
     * space cannot fire again.
     */
    private long lastSpaceTime;
    /**
     * Number of deletes in the current rapid run. updateKeyTimers resets it unless the key is
     * index -5 arriving within 200 ms of the previous key, and handleBackspace takes one back when
     * nothing was there to delete.
     */
    private int deleteCount = 0;
    /**
     * False after a commit of type 1, true after other commits. handleBackspace uses it to choose
     * between reverting a correction and only recording the delete.
     */
    private boolean suggestionsEnabled = true;
    /**
     * Armed by startInput when the image rain is enabled, and cleared the first time
     * handleBatchResult posts the gift float, so the float shows at most once per input start.
     */
    private boolean giftPending = false;
    boolean inputChanged;
    /**
     * Text that one backspace removes as a whole if the editor still ends with it; any key whose
     * index is not -5 drops it in updateKeyTimers.
     */
    String pendingText;
    /**
     * Copied from typedFirst of each applied suggestion result, and set back to false by
     * updateKeyTimers whenever no word is being composed.
     */
    boolean batchCommitted;
    /**
     * Set by updateKeyTimers at every key and cleared after a separator commits a suggestion;
     * updateInputAfter invalidates lastSuggestion only while it is set.
     */
    private boolean keyDownPending;
    Keyboard keyboard;
    private InputManager session;
    /**
     * Record of the last commit, built by the composer's createSuggestion. It is a
     * SuggestionResult, kept apart from session.lastSuggestion, which holds the last
     * SuggestionInfo list shown.
     */
    SuggestionResult lastSuggestion;
    private WordEngine suggestionEngine;
    /**
     * Listeners are held weakly and notified in registration order. Each loop checks ref.get() for
     * null because a listener can be collected while still listed. The list is changed only
     * through listenerHandler messages.
     */
    private List<WeakReference<KeyboardActionListener>> listeners;

    /**
     * Called when a candidate word is picked. Repeat or emoji forms go to commitNew and every
     * other word goes to commitNormal.
     */
    SuggestionCallback inputCallback = new SuggestionCallback() {

        @Override
        public void onSuggestionsReady(int type, SuggestedWord suggestion) {
            // Read before the commit, because committing changes the composer; the session
            // counters are updated only for picks made outside a correction.
            boolean typingCorrection = session.composer.isCorrecting();
            SuggestStats.onDictTypeUsed(suggestion.dictionary, EngineManager.isDlEngine());
            // Words that pass isValidRepeat, such as an emoji alone or an emoji-x-count form, need
            // expandRepeat and no auto-space, so they take the commitNew path.
            if (isValidRepeat(suggestion.word)) {
                commitNew(type, suggestion);
            } else {
                commitNormal(type, suggestion);
            }
            if (!typingCorrection) {
                KeyboardAnalytics.updateSessionCounters(session.inputMethodService);
            }
        }

        @Override
        public void onWordReady(String keyword) {
            if (TextUtils.isEmpty(keyword))
                return;
            // In a caps mode the keyword is lowercased with the session locale before the
            // dictionary is set up, so the engine receives a single case form.
            if (CapsUtils.isCapsMode(lastSuggestion.capsMode)) {
                String lower = keyword.toLowerCase(KeyboardSession.getInstance().getLocale());
                suggestionEngine.initDictionary(lower);
            } else {
                suggestionEngine.initDictionary(keyword);
            }
        }

        // Commits a repeat or emoji pick inside one batch edit, puts the state into PHANTOM so the
        // next character gets an auto-space, and clears the strip. When FlashPopManager is ready
        // it also queues UPDATE_RECOMMEND for the new text.
        private void commitNew(int type, SuggestedWord suggestion) {
            EfficiencyTracker.getInstance().countType();
            KeyboardStats.getInstance().onTextInput();
            SuggestStats.onEmojiClick();
            // The batch edit groups the commit with its bookkeeping so the editor sees a single
            // change.
            session.connection.beginBatchEdit();
            inputChanged = true;
            commitWord(suggestion.word, 1, "");
            session.connection.endBatchEdit();
            // PHANTOM makes the next word character insert an auto-space first; see
            // handleCharacter and insertAutoSpace.
            session.state = InputState.PHANTOM;
            clearSuggestions();
            if (FlashPopManager.getInstance().isReady()) {
                MessageSender.sendMessage(backgroundHandler, UPDATE_RECOMMEND);
            }
            SuggestStats.onCandidateShown();
        }

        // Commits a normal pick, adding an auto-space before it when needed, and either tells
        // listeners about a word missing from the dictionary or refreshes the strip.
        private void commitNormal(int type, SuggestedWord suggestion) {
            EfficiencyTracker.getInstance().countType();
            KeyboardStats.getInstance().onTextInput();
            boolean correctingBefore = session.composer.isCorrecting();
            // Stats are sorted in a fixed order: a prefix completion of the typed word counts as
            // complete; a type 1 pick from a typed-first list that differs from the typed word
            // counts as correct; any other differing word counts as suggest; the typed word itself
            // counts as none of these.
            if (!correctingBefore) {
                if (SuggestStats.isPrefixCompletion(session.composer.getWord(), suggestion.word)) {
                    SuggestStats.onCompleteClick();
                } else if (type == 1
                        && session.lastSuggestion.typedFirst
                        && !suggestion.word.equals(session.composer.getWord())) {
                    SuggestStats.onCorrectClick();
                } else if (!TextUtils.equals(session.composer.getWord(), suggestion.word)) {
                    SuggestStats.onSuggestClick();
                }
                if (suggestion.dictionary != null && suggestion.dictionary.mDictType.equals("main_emoji")) {
                    InputStats.recordSelection();
                }
            }
            KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
            session.connection.beginBatchEdit();
            // The space goes in only after a prior commit (PHANTOM), outside a correction, and
            // when the word starts with a non-separator or with a symbol the settings want
            // preceded by a space.
            if (InputState.PHANTOM == session.state && suggestion.word.length() > 0
                    && !session.composer.isCorrecting()) {
                int firstChar = Character.codePointAt(suggestion.word, 0);
                if (!settings.isWordSeparator(firstChar) || settings.isSymbolPrecededBySpace(firstChar)) {
                    insertAutoSpace();
                }
            }
            inputChanged = true;
            commitWordWithCorrection(suggestion.word, 1, "");
            session.connection.endBatchEdit();
            session.state = InputState.PHANTOM;
            // Only words flagged 0 or 10 that the engine does not know, with the engine
            // initialized, are reported through onTextCommitted; in every other case the strip is
            // refreshed at once.
            boolean notInDictionary = (suggestion.hasFlag(0) || suggestion.hasFlag(10))
                    && !suggestionEngine.isInDictionary(suggestion.word);
            if (notInDictionary && suggestionEngine.isInitialized()) {
                for (WeakReference<KeyboardActionListener> ref : listeners) {
                    if (ref.get() != null) {
                        ref.get().onTextCommitted(suggestion.word);
                    }
                }
            } else {
                refreshSuggestions();
                SuggestStats.onCandidateShown();
            }
        }
    };

    private UiHandler uiHandler;
    private BackgroundHandler backgroundHandler;
    private ListenerHandler listenerHandler;
    /**
     * Generation counter for suggestion requests. scheduleUpdate and handleSuggestionRequest bump
     * it, and TimedSuggestionCallback drops any result whose captured number no longer matches,
     * as the UI handler does once more when the result arrives there.
     * Any path that invalidates the shown suggestions must increment it first.
     */
    private volatile int requestSequence;

    /**
     * Synchronized so that two threads bumping at once still get distinct numbers; the field
     * itself is volatile so that readers on other threads see the latest value.
     */
    private synchronized int nextRequestSequence() {
        return ++requestSequence;
    }

    /**
     * Handles results of a direct request made with arg1 -1, keeping the SuggestionListener so its
     * pointer trace can be logged with the words.
     */
    private class SuggestionResultCallback implements SuggestionsReadyCallback<SuggestionInfo> {
        private SuggestionListener pendingEvent;
        SuggestionResultCallback(SuggestionListener pendingEvent) {
            this.pendingEvent = pendingEvent;
        }
        @Override
        public void onSuggestionsReady(SuggestionInfo suggestions, boolean mayOverrideTyped) {
            String topWord = suggestions.isEmpty() ? null : suggestions.textAt(0);
            // With no top word the list is sent as an ordinary update, tagged with the current
            // sequence so that the UI check passes unless the text changed again in between.
            if (TextUtils.isEmpty(topWord)) {
                MessageSender.sendMessageDelayed(uiHandler, HANDLE_UPDATE_SUGGESTIONS,
                        mayOverrideTyped ? 1 : 0, requestSequence, suggestions, true, 0);
            } else {
                MessageSender.sendMessageWithArgAndObj(uiHandler,
                        HANDLE_ON_BATCH_SUGGESTION, mayOverrideTyped ? 1 : 0, suggestions);
                // Joins up to the first three words with commas: a list of "in", "is", "it", "on"
                // gives "in,is,it".
                StringBuilder builder = new StringBuilder();
                if (!suggestions.isEmpty()) {
                    builder.append(suggestions.textAt(0));
                    if (suggestions.size() > 1) {
                        builder.append("," + suggestions.textAt(1));
                    }
                    if (suggestions.size() > 2) {
                        builder.append("," + suggestions.textAt(2));
                    }
                }
                AnalyticsModule logger = (AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG);
                logger.logTouchTrace(builder.toString(),
                        pendingEvent.getPointerId(),
                        pendingEvent.getXs(),
                        pendingEvent.getYs(),
                        pendingEvent.getTimes());
            }
        }
    }

    /**
     * Wraps one suggestion query. It keeps the sequence number it was created with and its start
     * time for the timing log.
     */
    private class TimedSuggestionCallback implements SuggestionsReadyCallback<SuggestionInfo> {
        private int sequenceNumber;
        private long startTime;
        TimedSuggestionCallback(int sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
            this.startTime = SystemClock.elapsedRealtime();
        }
        @Override
        public void onSuggestionsReady(SuggestionInfo suggestions,
                                       boolean mayOverrideTyped) {
            // Results of outdated requests are dropped
            if (this.sequenceNumber == requestSequence) {
                String composing = session.composer.getWord();
                // In a typed-first list the entry at index 1 is the best guess; it counts as a
                // correction when it is not a prefix completion of the composing word.
                if (suggestions.typedFirst && suggestions.size() > 1) {
                    String candidate = suggestions.wordAt(1).word;
                    if (!SuggestStats.isPrefixCompletion(composing, candidate)) {
                        SuggestStats.onCorrectCount();
                    }
                }
                // Only the first three entries are counted, so stats match what the strip shows.
                for (int i = 0; i < 3 && i < suggestions.size(); ++i) {
                    SuggestedWord suggestedWord = suggestions.wordAt(i);
                    if (SuggestStats.isPrefixCompletion(composing, suggestedWord.word)) {
                        SuggestStats.onCompleteCount();
                    }
                    DictionaryBase dictionary = suggestedWord.dictionary;
                    if (dictionary != null && dictionary.mDictType.equals("main_emoji")) {
                        InputStats.recordCommit();
                    }
                }
                TextInputUtils.logTime(startTime);
                MessageSender.sendMessageDelayed(uiHandler, HANDLE_UPDATE_SUGGESTIONS,
                        mayOverrideTyped ? 1 : 0, sequenceNumber, suggestions, true, 0);
            }
        }
    }

    /**
     * Passes navigation item shown and removed events on to the engine's correction state.
     */
    NavigationSuggestionsView.OnItemActionListener navigationListener
            = new NavigationSuggestionsView.OnItemActionListener() {
        @Override
        public void onItemShown(NavigationItem item) {
            suggestionEngine.getCorrectionState().handleNavigation(item);
        }

        @Override
        public void onItemRemoved(NavigationItem item) {
            suggestionEngine.getCorrectionState().handleNavigationUpdate(item);
        }
    };

    /**
     * Built on the constructing thread, so registration and removal are queued on that thread's
     * looper.
     */
    private class ListenerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_REGISTER_LISTENER:
                    registerListener(msg);
                    break;
                case HANDLE_UNREGISTER_LISTENER:
                    unregisterListener(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs engine queries and text reads on the HandlerThread so that they stay off the thread
     * that builds the helper.
     */
    private class BackgroundHandler extends Handler {
        BackgroundHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FETCH_SUGGESTIONS:
                    fetchSuggestions();
                    break;
                case REQUEST_SUGGESTIONS:
                    requestSuggestions();
                    break;
                case UPDATE_RECOMMEND:
                    saveTypedWord();
                    break;
                case REQUEST_FROM_SUGGESTION_QUEUE:
                    handleSuggestionRequest(msg);
                    break;
                case NOTIFY_EDITOR_TEXT:
                    notifyEditorText();
                    break;
                case REQUEST_SELECTION_TEXT:
                    postSelectionText();
                    break;
                default:
                    break;
            }
        }
    }

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // While a try activity or a try theme is active, every UI message is dropped,
            // including suggestion updates and listener notices.
            if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
                return;
            }
            switch (msg.what) {
                case HANDLE_UPDATE_SUGGESTIONS:
                    // A result that waited here while the text changed is outdated too (arg2 is
                    // its request's sequence number).
                    if (msg.arg2 == requestSequence) {
                        handleBatchResult(msg);
                    }
                    break;
                case HANDLE_UPDATE_COMPLETIONS:
                    notifyCompletions(msg);
                    break;
                case HANDLE_NOTIFY_SUGGESTIONS:
                    notifySuggestions(msg);
                    break;
                case HANDLE_ON_UPDATE_SELECTION:
                    handleOnUpdateSelection();
                    break;
                case HANDLE_CLAMP_SELECTION:
                    clampSelection();
                    break;
                case HANDLE_ON_BATCH_SUGGESTION:
                    handleBatchSuggestion(msg);
                    break;
                case HANDLE_UPDATE_CURSOR:
                    notifyCursorChanged();
                    break;
                case HANDLE_COMMIT_FROM_SUGGESTION:
                    handleSuggestionPick(msg);
                    break;
                case HANDLE_ON_EDITOR_ACTION:
                    handleOnEditorAction();
                    break;
                case HANDLE_ON_OPTION_SELECT:
                    handleOnOptionSelect();
                    break;
                case HANDLE_NOTIFY_EDITOR_INFO:
                    notifyEditorInfo(msg);
                    break;
                case SHOW_PUMPKIN_FALL:
                    showPumpkinFall();
                    break;
                case SHOW_GIFT_FALL:
                    showGiftFloat();
                    break;
                default:
                    break;
            }
        }
    }

    private void showPumpkinFall() {
        KeyboardUiUtil.showModuleDefault(ModuleType.FLOAT_PUMPKIN_FALL);
    }

    /**
     * The float is shown through SHOW_GIFT_FALL on uiHandler rather than directly, so it runs
     * after the current result has been handled.
     */
    private void postGiftFloat() {
        MessageSender.sendMessageWithDelay(uiHandler, SHOW_GIFT_FALL);
    }

    private void showGiftFloat() {
        KeyboardUiUtil.showModuleDefault(ModuleType.FLOAT_GIFT);
    }

    /**
     * Starts the background thread and binds backgroundHandler to its looper. uiHandler and
     * listenerHandler use the no-argument Handler constructor, so they attach to the looper of the
     * thread calling this constructor, which must therefore have one.
     */
    InputHelper(InputManager session, WordEngine suggestionEngine) {
        HandlerThread thread = new HandlerThread(BackgroundHandler.class.getSimpleName());
        thread.start();
        backgroundHandler = new BackgroundHandler(thread.getLooper());
        uiHandler = new UiHandler();
        listenerHandler = new ListenerHandler();
        listeners = new ArrayList<>();
        composer = new BatchComposer();
        this.session = session;
        this.suggestionEngine = suggestionEngine;
    }

    /**
     * Returns SuggestionInfo.EMPTY unless gesture input is enabled and a keyboard is set, and
     * unless a word is being composed or next-word prediction is on. A null result from the engine
     * is passed through unchanged, with only non-null results recorded.
     */
    private SuggestionInfo queryDictionary(int i, int max) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isGestureInputEnabled() || keyboard == null) {
            return SuggestionInfo.EMPTY;
        }
        if (session.composer.isComposing() || settings.isNextWordPrediction()) {
            DictionaryGroup group = suggestionEngine.getDictionaryGroup(
                    session.composer, lastSuggestion, session.connection);
            SuggestionInfo results;
            int[] target = new int[0];
            results = suggestionEngine.getSuggestions(session.composer,
                    session.getConnection(), group, keyboard.getLayoutInfo(), target, i, max);
            if (results != null) {
                PerformanceTracker.getInstance().record(results.getSourceText());
            }
            return results;
        }
        return SuggestionInfo.EMPTY;
    }

    /**
     * Sends the committed word to the engine's addWord together with the last word before the
     * cursor. It returns that previous word when addWord reports true and null otherwise, and also
     * null for an empty word or when suggestions are turned off.
     */
    private String getCorrectedWord(String word, int commitType) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isSuggestionEnabled()) {
            return null;
        }
        // The previous word is read back from the editor after the commit has already happened in
        // the caller.
        String previousWord = session.connection.getLastWordBeforeCursor(settings.getWordSeparators(), 2);
        String nextWord = word;
        // Only capitalized words that are not all caps are lowercased: "Hello" is stored as
        // "hello", while "HELLO" stays as typed.
        if (session.composer.isCapitalized() && !session.composer.isAllCaps()) {
            nextWord = word.toLowerCase(KeyboardSession.getInstance().getLocale());
        }
        if (suggestionEngine.addWord(
                previousWord, suggestionEngine.getDictionaryGroup(
                        session.composer, lastSuggestion, session.connection),
                nextWord, commitType, session.composer)) {
            return previousWord;
        }
        return null;
    }

    /**
     * Hands the current EditorInfo and the text carried in msg.obj to each listener's
     * onStartInput; a null obj is passed on as null.
     */
    private void notifyEditorInfo(Message msg) {
        String packageName = (msg.obj == null) ? null : (String) msg.obj;
        for (WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onStartInput(session.inputMethodService.getCurrentInputEditorInfo(),
                        packageName);
            }
        }
    }

    /**
     * Sends each listener the session's prediction mode and cursor candidate index.
     */
    private void notifyCursorChanged() {
        int predictionMode = session.getPredictionMode();
        int cursorIndex = session.getCursorCandidateIndex();
        for (WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onCursorMoved(predictionMode, cursorIndex);
            }
        }
        // Each text or cursor change reaches the content kit, so a keyword matches as it is typed.
        EmPreviewViewWrapper.notifyEditorText();
    }

    /**
     * Runs only on debug builds. It gives listeners the surrounding text through onStartInputView,
     * and any exception thrown while reading or notifying is ignored.
     */
    private void notifyEditorText() {
        synchronized (this) {
            if (DeviceUtils.isDebugBuild()) {
                try {
                    String text = session.getSurroundingText();
                    for (WeakReference<KeyboardActionListener> ref : listeners) {
                        if (ref.get() != null) {
                            ref.get().onStartInputView(session.inputMethodService.getCurrentInputEditorInfo(),
                                    text);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Used for repeat and emoji picks: the word is expanded by expandRepeat before it reaches the
     * editor, but the stats and the stored suggestion record use the unexpanded form, so
     * revertToTyped expands it again to know how much to delete.
     */
    private void commitWord(String destination, int commitType, String separator) {
        suggestionsEnabled = true;
        String typedWord = session.composer.getWord();
        if (typedWord.equals(destination)) {
            SuggestStats.onPerfectClick();
        }
        // For example, "abx3" is committed as "ababab", while createSuggestion still stores
        // "abx3".
        String expanded = expandRepeat(destination);
        TextInputUtils.logWordChange(expanded, typedWord, destination);
        session.connection.commitText(expanded, 1);
        String corrected = getCorrectedWord(destination, commitType);
        lastSuggestion = session.composer.createSuggestion(commitType, destination, separator, corrected);
    }

    /**
     * Commits a word with no expansion and records it for a later revert. Type 1, a picked
     * suggestion, turns suggestionsEnabled off, so a backspace afterwards only records the delete;
     * types 0 and 2 turn it on, so a backspace can revert the correction.
     */
    private void commitWordWithCorrection(String destination, int commitType, String separator) {
        // Type 1 comes from commitNormal, type 2 from applyCorrection and type 0 from commitTyped.
        if (commitType == 1) {
            suggestionsEnabled = false;
        } else {
            suggestionsEnabled = true;
        }
        String previousWord = session.composer.getPreviousWord();
        String typedWord = session.composer.getWord();
        // A commit equal to the typed word, made outside a correction and without
        // ignoreNextCommit, arms needsRevert for the perfect-undo count.
        if (typedWord.equals(destination) && !session.composer.isCorrecting() && !session.ignoreNextCommit) {
            SuggestStats.onPerfectClick();
            needsRevert = true;
        } else {
            needsRevert = false;
        }
        // Without a composer correction the typed word stands in for the previous word in the
        // change log.
        if (previousWord == null) {
            previousWord = typedWord;
        }
        TextInputUtils.logWordChange(previousWord, typedWord, destination);
        session.connection.commitText(destination, 1);
        String corrected = getCorrectedWord(destination, commitType);
        lastSuggestion = session.composer.createSuggestion(commitType, destination, separator, corrected);
        // ignoreNextCommit applies to one commit only.
        session.ignoreNextCommit = false;
    }

    /**
     * Commits the key's character as plain text and clears the word change log first.
     */
    private void commitKeyCode(int code) {
        TextInputUtils.logClear();
        session.connection.commitText(KeyboardUtils.codeToString(code), 1);
    }

    /**
     * Letters, digits, straight quotes, closing brackets, '>' and '+' and other-symbol characters
     * count as the end of a word for the double-space period rule.
     */
    private boolean isWordCharacter(int codePoint) {
        return (Character.isLetterOrDigit(codePoint)
                || codePoint == '\'' || codePoint == '\"'
                || codePoint == ')' || codePoint == ']'
                || codePoint == '}' || codePoint == '>'
                || codePoint == '+' || Character.getType(codePoint)
                == Character.OTHER_SYMBOL);
    }
    /**
     * Strings longer than 2 that split on "x" into exactly two parts need an emoji-ending head and
     * an all-digit count; other strings longer than 2, and all shorter strings, need only end in
     * an emoji. A two-part string that fails the first test is not checked again as a whole.
     */
    private boolean isValidRepeat(String destination) {
        if (destination.length() > 2) {
            String[] tokens = destination.split("x");
            if (tokens.length == 2) {
                if (TextHelper.endsWithEmoji(tokens[0]) &&
                        TextUtils.isDigitsOnly(tokens[1])) {
                    return true;
                }
            } else {
                if (TextHelper.endsWithEmoji(destination)) {
                    return true;
                }
            }
        } else if (TextHelper.endsWithEmoji(destination)) {
            return true;
        }
        return false;
    }

    /**
     * Expands a repeat form such as "Nx3" into the first part repeated the given number of times.
     */
    private String expandRepeat(String destination) {
        // String.split drops trailing empty parts, so "abx" yields one part and is returned
        // unchanged. "abx3" becomes "ababab", "abx0" becomes the empty string, and a non-numeric
        // tail such as "abxz" is caught and returned as it is.
        if (destination.length() > 2) {
            String[] tokens = destination.split("x");
            if (tokens.length == 2) {
                try {
                    int count = Integer.parseInt(tokens[1]);
                    int charCount = tokens[0].length();
                    StringBuilder expanded = new StringBuilder(charCount * count);
                    for (int i = 0; i < count; ++i) {
                        expanded.append(tokens[0]);
                    }
                    return expanded.toString();
                } catch (NumberFormatException ignored) {
                    return destination;
                }
            }
        }
        return destination;
    }

    /**
     * Deletes the character before the cursor, or a whole emoji sequence ending at the cursor.
     */
    private void deleteCharacterBefore() {
        // By default deletes 2 chars for a supplementary code point before the cursor and 1
        // otherwise.
        int length = Character.isSupplementaryCodePoint(session.connection.getCodePointBeforeCursor()) ? 2 : 1;
        CharSequence text = session.connection.getTextBeforeCursor(14, 0);
        if (!TextUtils.isEmpty(text) && text.length() > 1) {
            EmojiLoader emojiLoader = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            int textLength = text.length();
            // Scans the last up to 14 chars from the oldest index forward, so the longest suffix
            // of at least two chars that containsEmoji accepts decides the length. If the suffix
            // from index 3 of a 9-char text is the first match, 6 chars are deleted.
            for (int i = 0; i < textLength - 1; i++) {
                if (emojiLoader.containsEmoji(text.subSequence(i, textLength))) {
                    length = textLength - i;
                    break;
                }
            }
        }
        session.connection.deleteBackward(length, 0);
    }

    private CharSequence getStyledText(String text) {
        return AutoCorrectSpans.createAutoCorrectText(session.inputMethodService, text);
    }

    /**
     * Returns true when the punctuation key should swap places with the space before it; in the
     * other cases it may delete a trailing space as a side effect and returns false.
     */
    private boolean shouldSwapPunctuation(int code, boolean isEdge) {
        // A newline typed right after a swap drops the trailing space so that the line does not
        // end in a space.
        if (10 == code && InputState.SWAP_PUNCTUATION == session.state) {
            session.connection.deleteTrailingSpace();
            return false;
        }
        // Applies only in WEAK or SWAP_PUNCTUATION state and only when isEdge is true;
        // handleSeparator passes key.x == -2 as isEdge.
        if ((InputState.WEAK == session.state
                || InputState.SWAP_PUNCTUATION == session.state) && isEdge) {
            KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
            if (settings.isSymbolPrecededBySpace(code)) {
                return false;
            } else if (settings.isSymbolFollowedBySpace(code)) {
                return true;
            } else {
                session.connection.deleteTrailingSpace();
                return false;
            }
        }
        return false;
    }

    /**
     * Posts the offset (1 or -1) to the UI handler, where handleSuggestionPick gives it to
     * listeners as a key code.
     */
    private void postCursorMove(int offset) {
        EfficiencyTracker.getInstance().arrowCount++;
        MessageSender.sendMessageWithArg(uiHandler, HANDLE_COMMIT_FROM_SUGGESTION, offset);
    }

    /**
     * Applies a background result on the UI thread once the sequence check passes. For a
     * typed-first list with more than one entry, the entry at index 1 becomes the composer's typed
     * word and is shown again with auto-correct styling.
     */
    private void handleBatchResult(Message msg) {
        SuggestionInfo result = (SuggestionInfo) msg.obj;
        session.lastSuggestion = result;
        batchCommitted = result.typedFirst;
        // A typed-first list of one entry leaves the typed word as it is, but the composing text
        // is still set again with styling.
        if (result.typedFirst) {
            if (result.size() > 1) {
                String first = result.textAt(1);
                session.composer.setTypedWord(first);
            }
            session.connection.setComposing(getStyledText(session.composer.getWord()), 1);
            KeyboardAnalytics.sessionStarted = true;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.isGestureInputEnabled()) {
            for (WeakReference<KeyboardActionListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onSuggestionCommitted(result, msg.arg1 == 1);
                }
            }
        }
        // The gift float needs the recent text to end with a listed word and the float not to be
        // already showing; giftPending stays armed until both are true.
        if (giftPending) {
            String text = String.valueOf(session.connection.getRecentText());
            if (ChristmasRainManager.endsWithChristmasWord(text)) {
                if (!KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_GIFT)) {
                    giftPending = false;
                    postGiftFloat();
                }
            }
        }
    }

    /**
     * Puts a gesture result into the editor as composing text. If the state is PHANTOM an
     * auto-space goes in first, and afterwards the state is PHANTOM so the next word is spaced
     * too.
     */
    private void handleBatchSuggestion(Message msg) {
        LogUtil.log("xthkb", "InputHelper handleOnBatchSuggestion()");
        SuggestionInfo results = (SuggestionInfo) msg.obj;
        String typedWord = results.isEmpty() ? null : results.textAt(0);
        session.connection.beginBatchEdit();
        if (InputState.PHANTOM == session.state) {
            insertAutoSpace();
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // With the preview trail on, everything up to and including the last space is committed,
        // and only the rest stays composing: "hello wor" commits "hello " and composes "wor".
        if (settings.isGesturePreviewTrail()) {
            int index = typedWord.lastIndexOf(' ') + 1;
            if (index != 0) {
                session.connection.commitText(typedWord.substring(0, index), 1);
            }
            typedWord = typedWord.substring(index);
        }
        session.composer.setBatchWord(typedWord);
        session.connection.setComposing(typedWord, 1);
        inputChanged = true;
        session.connection.endBatchEdit();
        session.lastSuggestion = results;
        session.state = InputState.PHANTOM;
        if (settings.isGestureInputEnabled()) {
            String debugText = session.getSurroundingText();
            for (WeakReference<KeyboardActionListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onSuggestionCommitted(results, msg.arg1 == 1);
                    if (DeviceUtils.isDebugBuild()) {
                        ref.get().onStartInputView(session.inputMethodService.getCurrentInputEditorInfo(),
                                debugText);
                    }
                }
            }
        }
    }

    /**
     * Listeners are told of a requestSuggestions result through onSuggestionRemoved.
     */
    private void notifyCompletions(Message msg) {
        for (WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onSuggestionRemoved((SuggestionInfo) msg.obj);
            }
        }
    }

    /**
     * The same result is then passed through onSuggestionPicked; requestSuggestions posts both
     * messages one after the other.
     */
    private void notifySuggestions(Message msg) {
        for (WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onSuggestionPicked((SuggestionInfo) msg.obj);
            }
        }
    }

    /**
     * Handles delete keys. Each call puts the state into NONE and bumps deleteCount; the steps
     * below choose between composer edits, reverting a correction, removing pendingText, removing
     * a selection and deleting one character or emoji.
     */
    private void handleBackspace(InputEvent key) {
        EfficiencyTracker.getInstance().deleteCount++;
        KeyboardStats.getInstance().onDelete();
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // While not composing with next-word prediction on, a delete drops the shown predictions.
        if (!session.composer.isComposing() && settings.isNextWordPrediction()
                && session.lastSuggestion != SuggestionInfo.EMPTY) {
            session.lastSuggestion = SuggestionInfo.EMPTY;
        }
        session.state = InputState.NONE;
        deleteCount++;
        inputChanged = true;
        if (EngineManager.usesKikaEngine()) {
            updateUserHistory("", session.composer.getWord(), 1);
        }
        // A pending commit is first settled at the selection start, so the code below sees a
        // committed word.
        if (session.composer.isPendingCommit()) {
            commitCandidateIndex(session.selectionStart);
        }
        // A delete straight after a perfect commit counts as an undo, only once.
        if (needsRevert) {
            SuggestStats.onPerfectUndo();
            needsRevert = false;
        }
        // While composing: in a correction the typed word is restored from the composer's word;
        // otherwise the last char is removed. Suggestions are then queued after 300 ms, so a held
        // delete does not query for every char.
        if (session.composer.isComposing()) {
            if (session.composer.isCorrecting()) {
                String word = session.composer.getWord();
                session.composer.startNewWord();
                session.composer.restoreTypedWord(word);
                if (!TextUtils.isEmpty(word) && EngineManager.usesKikaEngine()) {
                    updateUserHistory("", word, 2);
                }
            } else {
                session.composer.deleteLastChar();
                DynamicKeyStats.recordDelete();
            }
            scheduleUpdate(300);
            session.connection.setComposing(session.composer.getWord(), 1);
        } else {
            // After a correction still open for revert, the first delete brings back the typed
            // word through revertToTyped and ends the call there without the cursor and suggestion
            // update.
            SpaceCounter.countSpace(lastSuggestion);
            if (lastSuggestion.isCorrection() && suggestionsEnabled) {
                revertToTyped();
                return;
            }
            if (lastSuggestion.isCorrection() && !suggestionsEnabled) {
                SuggestStats.onDeleteRecorded();
            }
            // pendingText is removed in one step only if the editor still ends with it; it is then
            // cleared so that the next delete works one character at a time.
            if (pendingText != null && session.connection.endsWithText(pendingText)) {
                session.connection.deleteBackward(pendingText.length(), 0);
                pendingText = null;
                return;
            }
            // For a selection, the cursor is moved to its end and the selected length is deleted
            // backward, so that a single delete clears the whole range.
            if (session.selectionStart != session.selectionEnd) {
                int length = session.selectionEnd - session.selectionStart;
                session.connection.setSelection(session.selectionEnd, session.selectionEnd);
                session.selectionEnd = session.selectionStart;
                session.connection.deleteBackward(length, 0);
            } else {
                int code = session.connection.getCodePointBeforeCursor();
                CharSequence text = session.connection.getTextBeforeCursor(1, 0);
                // With nothing before the cursor, the delete is taken back from deleteCount and
                // inputChanged is cleared, so that an empty editor adds no stats.
                if (code == -1 && TextUtils.isEmpty(text)) {
                    deleteCount--;
                    inputChanged = false;
                    return;
                }
                // With auto space on, a real KEYCODE_DEL goes to the editor; otherwise
                // deleteCharacterBefore handles emoji sequences itself.
                if (settings.settingsValues().isAutoSpaceOn()) {
                    session.sendKeyPress(KeyEvent.KEYCODE_DEL);
                } else {
                    deleteCharacterBefore();
                }
                // Long-held delete removes an extra character per step
                if (deleteCount > 20 && session.connection.getCodePointBeforeCursor() != -1) {
                    deleteCharacterBefore();
                }
                // In space-separated languages with gesture input on, the word now before the
                // cursor is taken back into the composer and shown as composing text, so it can be
                // corrected again.
                if (settings.isGestureInputEnabled() && settings.hasSpacesInLanguage()) {
                    CharSequence word = session.connection.getWordForCorrection();
                    if (word != null) {
                        session.composer.setWordText(word, KeyboardUiUtil.getKeyboard());
                        int length = word.length();
                        session.connection.deleteBackward(length, 0);
                        session.connection.setComposing(String.valueOf(word), 1);
                    }
                }
            }
            KeyboardAnalytics.countInput();
        }
        TextInputUtils.logBackspace(session.composer, session.lastSuggestion, key.index);
        postUpdate(300);
    }

    /**
     * Handles main character commit.
     */
    private void handleCharacter(InputEvent key) {
        // Characters go either straight to the editor or into session.composer; isWordComposing
        // picks the path and starts as the composer's current state.
        LogUtil.log("xthkb", "InputHelper handleCharacter()");
        needsRevert = false;
        boolean isWordComposing = session.composer.isComposing();
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // After a commit (PHANTOM), a letter gets an auto-space first, while a word connector
        // joins the previous word with none.
        if (session.state == InputState.PHANTOM && !settings.isWordConnector(key.code)) {
            insertAutoSpace();
        }
        if (session.composer.isPendingCommit()) {
            commitCandidateIndex(session.selectionStart);
            isWordComposing = false;
        }
        // Outside a word, a word character or labelled key starts a new word when gesture input is
        // on and the cursor is not at a word start, or the language has no spaces.
        if (!isWordComposing && (settings.isWordCharacter(key.code) || !TextUtils.isEmpty(key.label))
                && settings.isGestureInputEnabled()
                && (!session.connection.isWordStart() || !settings.hasSpacesInLanguage())) {
            // An apostrophe or hyphen starts a new composer word but still goes to the editor
            // directly, so these chars never open composing by themselves.
            isWordComposing = '\'' != key.code && '-' != key.code;
            session.composer.startNewWord();
        }
        // For Thai, Lao and Khmer locales every character is composed, because these scripts use
        // no spaces between words.
        if (!isWordComposing && (KeyboardUiUtil.isLocaleExact("th")
                || KeyboardUiUtil.isLocaleExact("lo_LA")
                || KeyboardUiUtil.isLocaleExact("km_KH"))) {
            session.composer.startNewWord();
            isWordComposing = true;
        }
        // For "vi" no key is committed directly, so every key goes into the composer.
        if (!isWordComposing && !KeyboardUiUtil.isLocaleExact("vi")) {
            // Code -4 stands for a key whose text is its label, so the whole label is committed,
            // or added to the composer one char at a time.
            if (key.code == -4) {
                if (!TextUtils.isEmpty(key.label)) {
                    session.connection.commitText(key.label, 1);
                }
            } else {
                commitKeyCode(key.code);
            }
        } else {
            if (key.code == -4) {
                if (!TextUtils.isEmpty(key.label)) {
                    for (int i = 0; i < key.label.length(); ++i) {
                        session.composer.addChar(key.label.charAt(i), key.x, key.y);
                    }
                }
            } else {
                session.composer.addCodePoint(key.code, key.x, key.y);
            }
            // The caps mode is set only at the first char of a word, from getKeyboardMode.
            if (session.composer.size() == 1) {
                session.composer.setPosition(getKeyboardMode());
            }
            session.connection.setComposing(session.composer.getWord(), 1);
        }
        TextInputUtils.logKeyCode(key.code);
    }

    /**
     * Handles a separator commit to either commit previous or the separator.
     */
    private void handleSeparator(InputEvent key) {
        // Handles space, newline and punctuation: commits any composing word, then commits the
        // separator, then sets InputState for the next key.
        LogUtil.log("xthkb", "InputHelper handleSeparator()");
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // In languages without spaces, a space while composing only ends the word: the word is
        // committed with an empty separator and the space itself is never sent.
        boolean autoSpace = 32 == key.code && !settings.hasSpacesInLanguage()
                && session.composer.isComposing();
        // A pending commit is first recorded in the user history (Kika engine only) and then
        // settled.
        if (session.composer.isPendingCommit()) {
            if (EngineManager.usesKikaEngine()) {
                updateUserHistory("", session.composer.getWord(), 1);
            }
            commitCandidateIndex(session.selectionStart);
        }
        boolean isWordComposing = session.composer.isComposing();
        String prevWord = session.composer.getPreviousWord();
        String typedWord = session.composer.getWord();
        boolean typingCorrection = session.composer.isCorrecting();
        if (session.composer.isComposing()) {
            // With suggestions on, the current correction is committed through
            // commitFromSuggestion; with them off, only the typed word is committed. The analytics
            // code is 4 for a space and 6 for any other separator.
            if (settings.isSuggestionEnabled()) {
                String destination = autoSpace ? "" : KeyboardUtils.codeToString(key.code);
                if (TextUtils.equals(destination, " ")) {
                    AnalysisLogger.getInstance().logEvent(false, session.composer,
                            session.lastSuggestion, 4);
                    TextInputUtils.logSpaceCommit();
                    if (SuggestStats.isPrefixCompletion(typedWord, prevWord)) {
                        SuggestStats.onSpaceCompleteShown();
                    } else if (prevWord != null && !typedWord.equals(prevWord)) {
                        SuggestStats.onCorrectSpaceShown();
                    }
                } else {
                    AnalysisLogger.getInstance().logEvent(false, session.composer,
                            session.lastSuggestion, 6);
                    if (SuggestStats.isPrefixCompletion(typedWord, prevWord)) {
                        SuggestStats.onSeparatorCompleteShown();
                    } else if (prevWord != null && !typedWord.equals(prevWord)) {
                        SuggestStats.onCorrectSymbolShown();
                    }
                }
                commitFromSuggestion(destination);
                keyDownPending = false;
            } else {
                String destination = KeyboardUtils.codeToString(key.code);
                if (TextUtils.equals(destination, " ")) {
                    AnalysisLogger.getInstance().logEvent(false, session.composer,
                            session.lastSuggestion, 4);
                    if (SuggestStats.isPrefixCompletion(typedWord, prevWord)) {
                        SuggestStats.onSpaceCompleteShown();
                    }
                } else {
                    AnalysisLogger.getInstance().logEvent(false, session.composer,
                            session.lastSuggestion, 6);
                    if (SuggestStats.isPrefixCompletion(typedWord, prevWord)) {
                        SuggestStats.onSeparatorCompleteShown();
                    }
                }
                commitText(destination);
            }
            // The dictionary type is credited to the entry that was committed: index 1 of a
            // typed-first list with more than one entry, otherwise index 0.
            if (session.lastSuggestion != null && session.lastSuggestion.size() > 0) {
                SuggestedWord word;
                if (session.lastSuggestion.typedFirst && session.lastSuggestion.size() > 1) {
                    word = session.lastSuggestion.wordAt(1);
                } else {
                    word = session.lastSuggestion.wordAt(0);
                }
                if (word != null) {
                    SuggestStats.onDictTypeUsed(word.dictionary, EngineManager.isDlEngine());
                }
            }
        }
        // A symbol that the settings want preceded by a space gets an auto-space after a prior
        // commit.
        if (session.state == InputState.PHANTOM && settings.isSymbolPrecededBySpace(key.code)) {
            insertAutoSpace();
        }
        // The separator is committed before the state logic below, so shouldAutoSpace sees the
        // space just typed among the last chars.
        if (!autoSpace) {
            commitKeyCode(key.code);
            if (!isWordComposing) {
                if (key.isFromKeyboard()) {
                    SuggestStats.onEmojiClick();
                } else {
                    SuggestStats.onSeparatorClick();
                }
            } else {
                if (TextUtils.equals(typedWord, prevWord) && !needsRevert && !typingCorrection)
                    SuggestStats.onSeparatorClick();
            }
            if (!typingCorrection) {
                KeyboardAnalytics.updateSessionCounters(session.inputMethodService);
            }
        }
        // A space resets the state to NONE, then to DOUBLE if it completed a double-space period,
        // or else to WEAK unless the shown list is the suggested punctuation list.
        if (key.code == 32) {
            session.state = InputState.NONE;
            if (settings.isGestureInputEnabled()) {
                if (shouldAutoSpace(key)) {
                    session.state = InputState.DOUBLE;
                } else if (session.lastSuggestion == null
                        || settings.getSuggestedPunctuations() != session.lastSuggestion) {
                    session.state = InputState.WEAK;
                }
            }
            lastSpaceTime = key.timestamp;
        } else {
            // A swap turns " ." into ". ": the two chars are deleted and committed again with the
            // space after the punctuation.
            if (shouldSwapPunctuation(key.code, -2 == key.x)) {
                CharSequence cachedText = session.connection.getTextBeforeCursor(2, 0);
                if (cachedText != null && cachedText.length() == 2 && cachedText.charAt(0) == ' ') {
                    session.connection.deleteBackward(2, 0);
                    String text = String.valueOf(cachedText.charAt(1)) + ' ';
                    session.connection.commitText(text, 1);
                }
                session.state = InputState.SWAP_PUNCTUATION;
            } else if (InputState.PHANTOM == session.state && settings.isSymbolFollowedBySpace(key.code)) {
                session.state = InputState.PHANTOM;
            } else {
                session.state = InputState.NONE;
            }
            session.lastSuggestion = SuggestionInfo.EMPTY;
        }
    }

    /**
     * Commits the current correction followed by the given separator and refreshes suggestions.
     */
    void commitFromSuggestion(String destination) {
        // Commits first and refreshes second, so the new request sees the committed text.
        applyCorrection(destination);
        refreshSuggestions();
    }

    /**
     * Commits the corrected word (or the typed word when there is none) with the given
     * separator and reports the correction to the editor.
     */
    void applyCorrection(String destination) {
        // The composer's previous word is the correction; without one the typed word is committed
        // unchanged.
        String prevWord = session.composer.getPreviousWord();
        String typedWord = session.composer.getWord();
        if (prevWord == null) {
            prevWord = typedWord;
        }
        inputChanged = true;
        commitWordWithCorrection(prevWord, 2, destination);
        // The editor is told about a correction only when the committed word differs. Its offset
        // is selectionEnd minus the typed length: typing "teh" with selectionEnd 10 gives offset
        // 7.
        if (!typedWord.equals(prevWord)) {
            TextInputUtils.logCorrection();
            session.connection.commitCorrection(new CorrectionInfo(
                    session.selectionEnd - typedWord.length(), typedWord, prevWord));
        }
    }

    /**
     * Reverts to typed composing text.
     */
    private void revertToTyped() {
        // Undoes the last commit: deletes the committed word plus its separator tail, records the
        // revert in the user history as type 3, and puts the typed word back as composing text.
        String previousWord = lastSuggestion.prefix;
        String typed = lastSuggestion.suffix;
        String committed = expandRepeat(lastSuggestion.correction);
        // The committed length uses the expanded form: a stored "abx2" with a tail " " means 4 + 1
        // = 5 chars deleted.
        int commitLength = committed.length() + lastSuggestion.tail.length();
        TextInputUtils.logRevert(committed, previousWord, typed);
        session.connection.deleteBackward(commitLength, 0);
        if (!TextUtils.isEmpty(previousWord) && !TextUtils.isEmpty(committed)) {
            updateUserHistory(previousWord, committed, 3);
        }
        session.composer.setWordText(typed, KeyboardUiUtil.getKeyboard());
        session.connection.setComposing(typed, 1);
        lastSuggestion = SuggestionResult.EMPTY;
        clearSuggestions();
        SuggestStats.onDeleteRecorded();
    }

    /**
     * Reads the surrounding text on the background thread and sends it to the UI handler, where
     * notifyEditorInfo passes it to listeners.
     */
    private void postSelectionText() {
        String text = session.getSurroundingText();
        MessageSender.sendMessageWithObj(uiHandler, HANDLE_NOTIFY_EDITOR_INFO, text);
    }

    /**
     * Turns two spaces after a word character into the sentence separator plus one space. It
     * returns true only when it made that replacement, and handleSeparator then sets the state to
     * DOUBLE.
     */
    private boolean shouldAutoSpace(InputEvent key) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isSuggestionEnabled()) {
            return false;
        }
        if (!settings.isDoubleSpacePeriod()) {
            return false;
        }
        // lastSpaceTime is set by the previous space in handleSeparator. If more time than the
        // configured timeout has passed, the second space stays a plain space.
        if (key.timestamp - lastSpaceTime > settings.getDoubleSpacePeriodTimeout()) {
            return false;
        }
        // Up to 4 chars are read: "hi  " has length 4, chars 3 and 2 are spaces, and char 1 'i' is
        // a word char, so the two spaces become the separator and a space.
        CharSequence cached = session.connection.getTextBeforeCursor(4, 0);
        if (cached == null) {
            return false;
        }
        int length = cached.length();
        if (length < 3) {
            return false;
        }
        if (cached.charAt(length - 1) != ' ') {
            return false;
        }
        if (cached.charAt(length - 2) != ' ') {
            return false;
        }
        // The char just before the two spaces is tested; when the first two chars read form a
        // surrogate pair, the code point at index 0 is tested instead.
        int codePoint = cached.charAt(length - 3);
        boolean surrogatePair = Character.isSurrogatePair(
                cached.charAt(0), cached.charAt(1));
        if (surrogatePair) {
            codePoint = Character.codePointAt(cached, 0);
        }
        boolean isWordChar = isWordCharacter(codePoint);
        // lastSpaceTime is cleared so a third quick space cannot set off the rule again.
        if (isWordChar) {
            lastSpaceTime = 0;
            session.connection.deleteBackward(2, 0);
            int separator = settings.getSentenceSeparator();
            String text = new String(new int[] { separator, ' '}, 0, 2);
            session.connection.commitText(text, 1);
            postNotifyCursor();
            return true;
        }
        return false;
    }

    /**
     * Inserts a single auto space.
     */
    void insertAutoSpace() {
        // Commits a space only when the split layout is enabled, the language uses spaces and the
        // text before the cursor does not end in a URL.
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        boolean hasSpace = settings.hasSpacesInLanguage();
        boolean splitLayout = settings.isSplitLayoutEnabled();
        boolean matchesUrl = TextHelper.endsWithUrl(session.getTextBeforeCursor());
        if (splitLayout && hasSpace && !matchesUrl) {
            commitKeyCode(32);
        }
    }

    /**
     * Dispatches function key events by their key index.
     */
    void handleInputEvent(InputEvent event) {
        // Maps function key indexes to actions: -12 enter, -1 case toggle, -21 to -24 cursor keys,
        // -19 and -18 posted cursor moves, -9 and -8 previous and next editor actions, -7
        // rebinding of the session's input service, -6 options, -5 delete. Other indexes are
        // ignored.
        switch (event.index) {
            case -12:
                handleEnterKey(event);
                break;
            case -1:
                toggleSelectionCase();
                break;
            case -24:
            case -23:
            case -22:
            case -21:
                handleCursorKey(event);
                break;
            case -19:
                postCursorMove(1);
                break;
            case -18:
                postCursorMove(-1);
                break;
            case -9:
                session.connection.performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
                EfficiencyTracker.getInstance().actionCount++;
                break;
            case -8:
                session.connection.performEditorAction(EditorInfo.IME_ACTION_NEXT);
                EfficiencyTracker.getInstance().actionCount++;
                break;
            case -7:
                KeyboardSession.getInstance().setInputService(session.inputMethodService);
                break;
            case -6:
                onOptionSelect();
                break;
            case -5:
                handleBackspace(event);
                break;
            default:
                break;
        }
    }

    /**
     * Resets states when input starts and schedules the initial requests.
     */
    void startInput() {
        // Called at each new input: it resets the run counters, the sequence number and the commit
        // record, then queues a first request 500 ms later and a read of the surrounding text.
        LogUtil.log("xthkb", "InputHelper startInput()");
        deleteCount = 0;
        requestSequence = 0;
        pendingText = null;
        composer.reset();
        lastSuggestion = SuggestionResult.EMPTY;
        // Setting requestSequence back to 0 also makes any result still queued from the last input
        // stale, unless its number was 0.
        MessageSender.sendMessageDelayed(backgroundHandler,
                REQUEST_SUGGESTIONS, 0, 0, null, true, 500);
        MessageSender.sendMessageWithDelay(backgroundHandler, REQUEST_SELECTION_TEXT);
        // Arms the gift float for this input only when the image rain is enabled.
        giftPending = ChristmasRainManager.isImageRainEnabled();
        ChristmasRainManager.initWords();
    }

    /**
     * Left and right while composing first commit the word with no separator, then set the cursor
     * to the length of the text read before that commit, and only then send the arrow key.
     */
    private void handleCursorKey(InputEvent key) {
        EfficiencyTracker.getInstance().arrowCount++;
        if ((key.index == -23 || key.index == -24) && session.composer.isComposing()) {
            CharSequence cs = session.getTextBeforeCursor();
            String textBeforeCursor = "";
            if (cs != null) {
                textBeforeCursor = cs.toString();
            }
            commitFromSuggestion("");
            session.connection.setSelection(textBeforeCursor.length(), textBeforeCursor.length());
        }
        if (key.index == -23) {
            session.sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (key.index == -24) {
            session.sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (key.index == -21) {
            session.sendKeyPress(KeyEvent.KEYCODE_DPAD_UP);
        } else if (key.index == -22) {
            session.sendKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
        }
    }

    /**
     * Enter is sent on as a press with code 10, so it passes through handleNormalInput and the
     * separator logic like any newline.
     */
    private void handleEnterKey(InputEvent event) {
        EfficiencyTracker.getInstance().enterCount++;
        InputEvent ret = InputEvent.createKeyPressWithLabel(
                10, event.index, null,
                event.x, event.y, event.isModified());
        handleNormalInput(ret);
    }

    /**
     * Stores custom timers based on input events that provide further spacing logic.
     */
    void updateKeyTimers(InputEvent key) {
        // Must run before each key is handled: it resets deleteCount, lastSpaceTime, pendingText
        // and batchCommitted according to the new key and sets keyDownPending.
        long now = SystemClock.uptimeMillis();
        // Only a -5 delete within 200 ms of the previous key keeps the run going; a gap of 250 ms
        // starts again from 0.
        if (key.index != -5 || now - lastKeyTime > 200) {
            deleteCount = 0;
        }
        lastKeyTime = now;
        if (key.code != 32) {
            lastSpaceTime = 0;
        }
        if (-5 != key.index) {
            pendingText = null;
        }
        if (!session.composer.isComposing()) {
            batchCommitted = false;
        }
        keyDownPending = true;
    }

    /**
     * Refreshes all the suggestions base on current text state.
     */
    private void refreshSuggestions() {
        // Goes through postUpdate with no delay, so the cursor notice and the follow-up requests
        // are posted too.
        postUpdate(0);
    }

    /**
     * Clears all the current suggestions and make request of new text state.
     */
    void clearSuggestions() {
        scheduleUpdate(0);
    }

    /**
     * Commits the typed word with the given separator, and refreshes only if the composer still
     * holds a non-empty word afterwards.
     */
    void commitText(String text) {
        commitTyped(text);
        if (session.composer.isComposing() && session.composer.getWord().length() > 0) {
            refreshSuggestions();
        }
    }

    /**
     * Clears all the current suggestions and request for new ones after interval.
     */
    private void scheduleUpdate(int delay) {
        // Bumps the sequence before posting, so any result still in flight becomes stale, and
        // clears the typed word so a new list can set it.
        SuggestStats.hasCandidates = false;
        nextRequestSequence();
        session.composer.setTypedWord(null);
        if (delay > 0) {
            MessageSender.sendMessageDelayed(backgroundHandler,
                    FETCH_SUGGESTIONS, 0, 0, null, true, delay);
        } else {
            MessageSender.sendMessageWithDelay(backgroundHandler, FETCH_SUGGESTIONS);
        }
    }

    /**
     * Posts the cursor notice, then a suggestion fetch (delayed when delay > 0), and also queues a
     * navigation request, a recommend update and a debug text notice when their conditions hold.
     */
    private void postUpdate(int delay) {
        postNotifyCursor();
        if (delay > 0) {
            scheduleUpdate(delay);
        } else {
            clearSuggestions();
        }
        if (NavigationState.isBlockedFeature()) {
            MessageSender.sendMessageWithDelay(backgroundHandler, REQUEST_SUGGESTIONS);
        }
        if (FlashPopManager.getInstance().isReady()) {
            MessageSender.sendMessageAfter(backgroundHandler, UPDATE_RECOMMEND,
                    FlashPopManager.getInstance().getHistoryCount());
        }
        if (DeviceUtils.isDebugBuild()) {
            MessageSender.sendMessageWithDelay(backgroundHandler, NOTIFY_EDITOR_TEXT);
        }
    }

    /**
     * Finishes the composing text and offers the pick to listeners in order until one reports it
     * handled. A String in obj is checked with isTextHandled; otherwise arg1 is checked with
     * isKeyHandled. The word state is then reset at the selection start.
     */
    private void handleSuggestionPick(Message msg) {
        session.connection.finishComposing();
        for (WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                boolean handled = (msg.obj != null)
                        ? ref.get().isTextHandled((String) msg.obj)
                        : ref.get().isKeyHandled(msg.arg1);
                if (handled) {
                    break;
                }
            }
        }
        commitCandidateIndex(session.selectionStart);
        postNotifyCursor();
    }

    /**
     * Fits the stored selection to the text read before the cursor (up to 1024 chars); when
     * nothing can be read, both ends become -1.
     */
    private void clampSelection() {
        CharSequence cs = session.connection.getTextBeforeCursor(1024, 0);
        if (cs == null) {
            session.selectionStart = session.selectionEnd = -1;
        } else {
            int length = cs.length();
            // Here && binds before ||: selectionStart 50 with 40 chars read gives 40 < 1024 and 50
            // < 1024, so both ends become 40; selectionStart 2000 with 1024 chars read leaves the
            // selection as it is.
            if (length > session.selectionStart || cs.length() < 1024
                    && session.selectionStart < 1024) {
                session.selectionStart = length;
                session.selectionEnd = length;
            }
        }
    }

    /**
     * The listener is wrapped weakly before it is queued; registerListener accepts only such a
     * wrapper.
     */
    void addListener(KeyboardActionListener listener) {
        Message msg = listenerHandler.obtainMessage(HANDLE_REGISTER_LISTENER);
        msg.arg1 = 0;
        msg.arg2 = 0;
        msg.obj = new WeakReference<>(listener);
        listenerHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * The listener is passed as is, because unregisterListener compares it by identity with each
     * weak referent.
     */
    void removeListener(KeyboardActionListener listener) {
        Message msg = listenerHandler.obtainMessage(HANDLE_UNREGISTER_LISTENER);
        msg.arg1 = 0;
        msg.arg2 = 0;
        msg.obj = listener;
        listenerHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Handles the shift key: cycles the letter case of the selected text.
     */
    private void toggleSelectionCase() {
        // With no selection and the cursor past 0, only the composer's caps mode is refreshed and
        // suggestions are cleared; nothing else changes without a selection.
        EfficiencyTracker.getInstance().shiftCount++;
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (session.selectionStart == session.selectionEnd && session.selectionStart != 0) {
            session.composer.setPosition(getKeyboardMode());
            clearSuggestions();
        }
        if (session.selectionStart == session.selectionEnd) {
            return;
        }
        // The case composer is started again unless it is already active on exactly this range, so
        // that repeated presses keep cycling one text.
        if (!composer.isActive() || !composer.isSetAt(session.selectionStart, session.selectionEnd)) {
            CharSequence selected = session.connection.getSelectedText(0);
            if (TextUtils.isEmpty(selected)) {
                return;
            }
            composer.start(session.selectionStart, session.selectionEnd, selected.toString(),
                    KeyboardSession.getInstance().getLocale(), settings.getWordSeparators());
            composer.trim();
            if (!composer.isSetAt(session.selectionStart, session.selectionEnd)) {
                session.selectionStart = composer.getStart();
                session.selectionEnd = composer.getEnd();
                session.connection.setSelection(session.selectionStart, session.selectionEnd);
            }
        }
        // The range is replaced by moving the cursor to its end and deleting its length backward,
        // then committing the cycled text and selecting the composer's range once more so the next
        // press finds it.
        composer.rotate();
        int length = session.selectionEnd - session.selectionStart;
        session.connection.setSelection(session.selectionEnd, session.selectionEnd);
        session.connection.deleteBackward(length, 0);
        session.connection.commitText(composer.getText(), 0);
        session.selectionStart = composer.getStart();
        session.selectionEnd = composer.getEnd();
        session.connection.setSelection(session.selectionStart, session.selectionEnd);
        postNotifyCursor();
    }

    private void onOptionSelect() {
        EfficiencyTracker.getInstance().settingCount++;
        MessageSender.sendMessage(uiHandler, HANDLE_ON_OPTION_SELECT);
    }

    /**
     * Returns the caps mode for the composer from the keyboard shift state and the editor's
     * caps mode.
     */
    int getKeyboardMode() {
        // Maps the shift state to a mode: 3 or 4 give 3, 1 gives 1, 2 gives 5 and any other value
        // gives 0, as does a missing keyboard. Only mode 5 is refined below from the editor's
        // mode.
        Keyboard current = keyboard;
        int mode = 1;
        if (current != null) {
            int shiftState = current.id.shiftState;
            if (shiftState == 3 || shiftState == 4) {
                mode = 3;
            } else if (shiftState != 1) {
                if (shiftState == 2) {
                    mode = 5;
                } else {
                    mode = 0;
                }
            }
        } else {
            mode = 0;
        }
        // From mode 5, a prediction mode with bit 0x1000 set gives 7, any other non-zero value
        // keeps 5, and 0 gives 0.
        if (mode != 5) {
            return mode;
        }
        int capsMode = session.getPredictionMode();
        if ((capsMode & 0x1000) != 0) {
            return 7;
        }
        if (capsMode != 0) {
            return 5;
        }
        return 0;
    }

    /**
     * Runs after an editor action and tells each listener to reset.
     */
    private void handleOnEditorAction() {
        LogUtil.log("xthkb", "InputHelper handleOnEditorAction()");
        for (WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onReset();
            }
        }
    }

    /**
     * Runs after the options key and calls onFinishInput on each listener.
     */
    private void handleOnOptionSelect() {
        LogUtil.log("xthkb", "InputHelper handleOnOptionSelect()");
        for (WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onFinishInput();
            }
        }
    }

    void postNotifyCursor() {
        MessageSender.sendMessageWithDelay(uiHandler, HANDLE_UPDATE_CURSOR);
    }

    /**
     * The index goes in arg1; -1 asks for a direct request with the pointer trace logged, while
     * other values are used as the max passed to queryDictionary.
     */
    void postSuggestionRequest(SuggestionListener pendingEvent, int i) {
        MessageSender.sendMessageWithArgAndObjDelay(backgroundHandler, REQUEST_FROM_SUGGESTION_QUEUE, i, pendingEvent);
    }

    void postSelectionUpdate() {
        MessageSender.sendMessageWithDelay(uiHandler, HANDLE_ON_UPDATE_SELECTION);
    }

    /**
     * Runs on the background thread and gives the event to the composer before querying, so that
     * the engine can read its points.
     */
    private void handleSuggestionRequest(Message msg) {
        SuggestionListener event = (SuggestionListener) msg.obj;
        session.composer.setListener(event);
        // A direct request runs the engine itself and hands the list to SuggestionResultCallback,
        // which does no sequence check of its own.
        if (msg.arg1 == -1 && keyboard != null) {
            DictionaryGroup group = suggestionEngine.getDictionaryGroup(
                    session.composer, lastSuggestion, session.connection);
            int[] target = new int[0];
            SuggestionInfo results = suggestionEngine.getSuggestions(session.composer,
                    session.getConnection(), group, keyboard.getLayoutInfo(), target, 0, msg.arg1);
            SuggestionsReadyCallback<SuggestionInfo> callback = new SuggestionResultCallback(event);
            callback.onSuggestionsReady(results, false);
        } else {
            // Other requests take a new sequence number, which also makes any older result still
            // in flight stale.
            TimedSuggestionCallback callback = new TimedSuggestionCallback(nextRequestSequence());
            SuggestionInfo results = queryDictionary(0, msg.arg1);
            callback.onSuggestionsReady(results, true);
        }
    }

    /**
     * Handles a non-function key as either a character or a separator.
     */
    private void handleNormalInput(InputEvent key) {
        // A separator or other-symbol code goes to handleSeparator; any other code goes to
        // handleCharacter, after a prior commit (PHANTOM) is settled by committing either the
        // pending word or the typed word with no separator.
        LogUtil.log("xthkb", "InputHelper handleNormalInput()");
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.isWordSeparator(key.code) || Character.getType(key.code) == Character.OTHER_SYMBOL) {
            handleSeparator(key);
        } else {
            if (InputState.PHANTOM == session.state) {
                if (EngineManager.usesKikaEngine()) {
                    updateUserHistory("", session.composer.getWord(), 1);
                }
                if (session.composer.isPendingCommit()) {
                    commitCandidateIndex(session.selectionStart);
                } else {
                    commitText("");
                }
            }
            handleCharacter(key);
            session.state = InputState.NONE;
        }
        inputChanged = true;
        refreshSuggestions();
    }

    /**
     * Handles a key that is not a function key; the enter key runs the editor action if any.
     */
    void handleNonFunction(InputEvent key) {
        // Newline keys run the editor action instead of typing when one is set: action 256 runs
        // the editor's own actionId, any action other than 1 runs that action and then tells
        // listeners, and action 1 lets the newline through as ordinary input.
        LogUtil.log("xthkb", "InputHelper handleNonFunction()");
        if (key.code == 10) {
            EfficiencyTracker.getInstance().actionCount++;
            EditorInfo info = session.getCurrentEditorInfo();
            int action = InputTypeUtils.getImeAction(info);
            if (256 == action) {
                session.connection.performEditorAction(info.actionId);
                return;
            }
            if (1 != action) {
                session.connection.performEditorAction(action);
                MessageSender.sendMessage(uiHandler, HANDLE_ON_EDITOR_ACTION);
                return;
            }
        }
        handleNormalInput(key);
    }

    /**
     * Must run after a key is handled: the commit record is invalidated unless the key index is
     * -1, -2 or -3, and only while keyDownPending from updateKeyTimers is still set.
     */
    void updateInputAfter(InputEvent key) {
        LogUtil.log("xthkb", "InputHelper updateInputAfter()");
        if (keyDownPending && key.index != -1 && key.index != -2 && key.index != -3) {
            lastSuggestion.invalidate();
        }
    }

    /**
     * Commits the typed word, if any, followed by the given separator.
     */
    void commitTyped(String separator) {
        // Does nothing when no word is composed, or when the word is empty; otherwise commits it
        // as type 0.
        if (!session.composer.isComposing()) {
            return;
        }
        String typedWord = session.composer.getWord();
        if (typedWord.length() > 0) {
            commitWordWithCorrection(typedWord, 0, separator);
        }
    }

    /**
     * Sends a word and the word before it to the engine's addWord; the boolean it returns is
     * ignored here, unlike in getCorrectedWord. Capitalized words are lowercased under the same
     * rule.
     */
    void updateUserHistory(String previousWord, String word, int type) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isSuggestionEnabled()) {
            return;
        }
        String nextWord = session.composer.isCapitalized() && !session.composer.isAllCaps()
                ? word.toLowerCase(KeyboardSession.getInstance().getLocale()) : word;
        suggestionEngine.addWord(previousWord, suggestionEngine.getDictionaryGroup(
                session.composer, lastSuggestion, session.connection),
                nextWord, type, session.composer);
    }

    /**
     * When the cursor lands on a word with suggestion spans in a space-separated language, turns
     * that word back into composing text and shows its span suggestions as a fresh list.
     */
    private void handleOnUpdateSelection() {
        LogUtil.log("xthkb", "InputHelper handleOnUpdateSelection()");
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.hasSpacesInLanguage()) {
            return;
        }
        if (session.selectionStart != session.selectionEnd) {
            return;
        }
        if (session.selectionStart < 0) {
            return;
        }
        boolean wordStart = session.connection.isWordStart();
        if (!wordStart) {
            return;
        }
        String separator = settings.getWordSeparators();
        // The cursor must be at a word start and the word must carry spans; a word that starts
        // with a non-word char, an apostrophe or a hyphen is left alone.
        WordMatch info = session.connection.findCurrentWord(separator, 0);
        if (info != null && info.getSpanCount() > 0) {
            int start = info.getStart();
            if (start > session.selectionStart) {
                return;
            }
            ArrayList<SuggestedWord> words = DomainListFactory.createList();
            String text = info.text.toString();
            int first = text.codePointAt(0);
            boolean wordCharacter = settings.isWordCharacter(first);
            if (!wordCharacter || '\'' == first || '-' == first) {
                return;
            }
            // Scores start at 17 and drop by one for each span suggestion, including skipped ones:
            // for text "word" and suggestions "a", "word", "b", "a" gets 17 and "b" gets 15.
            int i = 0;
            for (SuggestionSpan span : info.getSpans()) {
                for (String suggest : span.getSuggestions()) {
                    ++i;
                    if (!TextUtils.equals(suggest, text)) {
                        SuggestedWord word = new SuggestedWord(suggest, "",
                                18 - i, 9,
                                DictionaryBase.DICTIONARY_RESUMED,
                                -1, -1);
                        words.add(word);
                    }
                }
            }
            session.composer.setWordText(text, keyboard);
            session.composer.setCursorPosition(text.codePointCount(0, start));
            // The region begins start chars before the cursor and ends afterLength chars after it,
            // matching the cursor position given to the composer.
            session.connection.setComposingRegion(
                    session.selectionStart - start,
                    session.selectionEnd + info.getAfterLength());
            TextInputUtils.logTypedWord(session.composer.getWord());
            if (words.isEmpty()) {
                clearSuggestions();
            } else {
                SuggestionInfo results = new SuggestionInfo(words, true,
                        false, false, false, false);
                session.lastSuggestion = results;
                for (WeakReference<KeyboardActionListener> ref : listeners) {
                    if (ref.get() != null) {
                        ref.get().onSuggestionCommitted(results, false);
                    }
                }
            }
        }
    }

    /**
     * Ends the current word and resets the editor state at the given index; the composing flag
     * read before the reset is passed on to resetToCursor.
     */
    void commitCandidateIndex(int index) {
        boolean wordComposing = session.composer.isComposing();
        session.composer.startNewWord();
        lastSuggestion = SuggestionResult.EMPTY;
        session.connection.resetToCursor(index, wordComposing);
    }

    /**
     * Only weak references whose referent is a KeyboardActionListener are added; a reference
     * already cleared is skipped.
     */
    private void registerListener(Message msg) {
        if (msg.obj != null && msg.obj instanceof WeakReference) {
            WeakReference<?> listener = (WeakReference<?>) msg.obj;
            if (listener.get() instanceof KeyboardActionListener) {
                listeners.add((WeakReference<KeyboardActionListener>) listener);
            }
        }
    }

    /**
     * Removes the first entry whose referent is the same object as the one given.
     */
    private void unregisterListener(Message msg) {
        if (msg.obj != null && (msg.obj instanceof KeyboardActionListener)) {
            for (WeakReference<KeyboardActionListener> ref : listeners) {
                if (ref.get() == msg.obj) {
                    // The loop stops right after the removal, so the iterator is never advanced
                    // over the changed list.
                    listeners.remove(ref);
                    break;
                }
            }
        }
    }

    /**
     * Replaces the engine used by all later queries, including those already queued on the
     * background thread.
     */
    void setEngine(WordEngine engine) {
        this.suggestionEngine = engine;
    }

    /**
     * Uses the current number instead of taking a new one, since scheduleUpdate bumped it when it
     * posted this message.
     */
    private void fetchSuggestions() {
        TimedSuggestionCallback callback = new TimedSuggestionCallback(requestSequence);
        SuggestionInfo results = queryDictionary(0, -1);
        callback.onSuggestionsReady(results, false);
    }

    /**
     * Runs only while the navigation feature is blocked and a keyboard is set; the third argument
     * is true when no word is at the cursor but there is selected text.
     */
    private void requestSuggestions() {
        if (NavigationState.isBlockedFeature() && keyboard != null) {
            int[] target = new int[0];
            String currentWord = session.connection.getCurrentWord();
            CharSequence cs = session.connection.getSelectedText(0);
            SuggestionInfo results = suggestionEngine.getSuggestionsForText(
                    currentWord, false,
                    TextUtils.isEmpty(currentWord) && !TextUtils.isEmpty(cs),
                    keyboard.getLayoutInfo(), target, 0);
            MessageSender.sendMessageWithObj(uiHandler, HANDLE_UPDATE_COMPLETIONS, results);
            MessageSender.sendMessageWithObj(uiHandler, HANDLE_NOTIFY_SUGGESTIONS, results);
        }
    }

    /**
     * Runs on the background thread and passes the text before the cursor (up to 1024 chars) to
     * FlashPopManager as the pending keyword before any check on it.
     */
    private void saveTypedWord() {
        if (session.connection == null) {
            return;
        }
        CharSequence cs = session.connection.getTextBeforeCursor(1024, 0);
        if (cs == null || cs.length() == 0) {
            return;
        } else {
            String text = cs.toString();
            FlashPopManager.getInstance().setPendingKeyword(text);
            // Text ending in two spaces, or text from which no keyword can be resolved, does not
            // ask for a recommendation.
            if (text.endsWith("  ")) {
                return;
            }
            String keyword = FlashPopManager.getInstance().resolveKeyword(cs.toString());
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            String locale = KeyboardSession.getInstance().getLocale().toString();
            FlashPopManager.getInstance().requestRecommend(session.inputMethodService, locale);
        }
    }
}
