/*
 * Turns keyboard key actions into text input. It subscribes to keyboard events on the main thread,
 * implements the input action callbacks, and forwards presses, releases and text to the input
 * controller, the suggestion engine and the input manager. onUpdate must run first, since it
 * stores the keyboard view and input manager and registers with the event bus. onRefresh
 * unregisters, so events arrive only between those two calls. Code input is first offered to the
 * Korean composing path, then mapped to keyboard coordinates, normalised and passed on with usage
 * tracking.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import android.text.TextUtils;

import com.analytics.core.Analytics;
import com.android.inputmethod.composing.ComposingManager;
import com.android.inputmethod.latin.CharUtils;
import com.android.inputmethod.latin.SuggestionEngine;
import com.android.inputmethod.latin.SuggestionListener;
import com.android.inputmethod.latin.TextInputUtils;
import com.bralerix.inputmethod.keyboard.InputActionListener;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyDetector;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.manager.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.manager.ClipboardWatcher;
import com.bralerix.util2.LogUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputActionPresenter extends Presenter implements InputActionListener {

    private KeyboardView keyboardView;
    private InputManager keyboardManager;

    @Override
    protected void onUpdate(Object data) {
        LogUtil.log("xthkb", "InputActionPresenter bind()");
        // The presenter's view is cast, so it must be a KeyboardView, and later methods use this
        // field without checking it.
        this.keyboardView = (KeyboardView) view;
        this.keyboardManager = InputManager.getInstance();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRefresh() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.KEYBOARD_CODE_PRESS) {
            KeyboardEvent.EventPayload payload = (KeyboardEvent.EventPayload) event.payload;
            sendKey(payload.code, null, payload.repeatCount, payload.keepRepeating);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_CODE_INPUT) {
            KeyboardEvent.EventPayload payload = (KeyboardEvent.EventPayload) event.payload;
            sendStringCode(payload.code, payload.text, payload.x, payload.y, payload.withFeedback);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_CODE_RELEASE) {
            KeyboardEvent.EventPayload payload = (KeyboardEvent.EventPayload) event.payload;
            onKeyRelease(payload.code, payload.down);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_CODE_TEXT) {
            sendText((String) event.payload);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_CODE_FEEDBACK) {
            KeyboardEvent.EventPayload payload = (KeyboardEvent.EventPayload) event.payload;
            dispatchCode(payload.code, null, payload.repeatCount);
        }
    }

    @Override
    public boolean onAction(int event) {
        // Event 1 replays a full key cycle for code -5: a press, then code input without
        // coordinates, then a release that is not a double click. Every event returns false.
        if (event == 1) {
            sendKey(-5, null, 1, true);
            sendCode(-5, -1, -1, false);
            onKeyRelease(-5, false);
        }
        return false;
    }

    public void onKeyEvent(InputEvent event) {
        LogUtil.log("xthkb", "InputActionPresenter onEvent()");
        EfficiencyTracker tracker = EfficiencyTracker.getInstance();
        tracker.setStartTime(System.currentTimeMillis());
        // Index -11 or an open emoji board leaves the typed flag unchanged. The counter, stats and
        // input manager are updated in every case before the controller sees the event.
        if (event.index != -11 && !KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_EMOJI)) {
            tracker.setTypedUsed(true);
        }
        tracker.countType();
        KeyboardStats.getInstance().onTextInput();
        InputManager.getInstance().onEventInput(event);
        KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
        if (inputController != null) {
            inputController.handleInputEvent(event, null, InputManager.getInstance().getPredictionMode());
        }
    }

    private void dispatchCode(int code, Key key, int repeatCount) {
        // A busy view drops the dispatch entirely, including the suggestion update.
        if (keyboardView.isBusy()) {
            return;
        }
        //only every other repeat is dispatched
        if (repeatCount > 0 && repeatCount % 2 == 0) {
            // For example, repeat counts 1 and 3 pass while 2 and 4 return here. Count 0, the
            // first press, always passes.
            return;
        }

        SuggestionEngine suggestionEngine = SuggestionEngine.getInstance();
        // Only the first press hands the view to the suggestion engine, and repeats reuse it.
        if (repeatCount == 0) {
            suggestionEngine.setKeyboardView(keyboardView);
        }

        suggestionEngine.handleKey(code, key);
    }

    private boolean consumeComposingKey(int code, int x, int y) {
        /**
         * codes that are never composed
         */
        switch (code) {
            // These codes skip composing and return false before any locale check.
            case -6:
            case -21:
            case -22:
            case -23:
            case -24:
            case -8:
            case -9:
                return false;
        }

        boolean isOtherSymbol = Character.getType(code) == Character.OTHER_SYMBOL;
        // Composing runs only for Korean and never for a newline.
        if (KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage()) && code != '\n') {
            // With real coordinates, any code other than -5 is fed to the composer, and -5 is fed
            // only while composing text exists. Other symbols are not fed and end at false. After
            // feeding, -18 and -19 still return false, so normal handling continues for them.
            if (x != -1 && y != -1 && (code != -5
                    || ComposingManager.getInstance().getComposingLength() > 0)) {
                if (!isOtherSymbol) {
                    ComposingManager.getInstance().consumeKeyCode(code);
                    if (code != -18 && code != -19) {
                        return true;
                    }
                }
            } else {
                // Without coordinates, or for -5 with nothing composing, the composer decides from
                // the connection's current composing text whether the key is consumed.
                return ComposingManager.getInstance().handleComposingKey(InputManager.getInstance().getConnection().getComposingText());
            }
        }
        return false;
    }

    @Override
    public void onCodeInput(InputEvent event) {
        if (event == null) {
            return;
        }
        LogUtil.log("xthkb", "InputActionPresenter onCodeInput()");
        // The press is announced and the clipboard watcher is enabled before the composing check,
        // so both happen even for keys the composer consumes.
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_INPUT_PRESS));
        ClipboardWatcher.getInstance().setEnabled(true);
        TextInputUtils.notifyInput(event.isFromKeyboard(), event.code, event.x, event.y);
        if (consumeComposingKey(event.code, event.x, event.y)) {
            return;
        }
        int x = event.x;
        int y = event.y;

        x = keyboardView.mapX(x);
        y = keyboardView.mapY(y);

        // Correction by the key detector applies only when both mapped coordinates pass
        // CharUtils.isValidCode.
        if (CharUtils.isValidCode(x) && CharUtils.isValidCode(y)) {
            KeyDetector keyDetector = keyboardView.getKeyDetector();
            x = keyDetector.correctX(x);
            y = keyDetector.correctY(y);
        }

        int code = resolveKeyCode(event.code);

        int index = 0;
        // A non-positive code without a label moves into the index and becomes -1. For example,
        // code -3 with an empty label gives index -3 and code -1, while a labelled key keeps its
        // code and gets index 0.
        if (code <= 0 && TextUtils.isEmpty(event.label)) {
            index = code;
            code = -1;
        }

        // The event is changed in place, so the caller's object carries the mapped values
        // afterwards.
        event.x = x;
        event.y = y;
        event.code = code;
        event.index = index;

        onKeyEvent(event);
    }

    @Override
    public void finishInput() {
        KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
        if (inputController != null) {
            inputController.finishInput();
        }
    }

    private int resolveKeyCode(int code) {
        // -1 is kept only when a keyboard with a loaded layout exists. Otherwise it becomes -3,
        // which onCodeInput then moves into the index when there is no label.
        if (-1 == code) {
            Keyboard keyboard = keyboardView.getKeyboard();
            if (keyboard != null && keyboard.layout.isLoaded()) {
                return code;
            }
            code = -3;
        }

        return code;
    }

    @Override
    public void clearKeyboardState() {
        InputManager.getInstance().onStartBatchInput();
    }

    @Override
    public void addListener(SuggestionListener SuggestionListener) {
        InputManager.getInstance().autoCommitPending(SuggestionListener);
    }

    @Override
    public void removeListener(SuggestionListener SuggestionListener) {
        InputManager.getInstance().onEndBatchInput(SuggestionListener);
    }

    @Override
    public void sendCode(int code, int x, int y, boolean isTouchBegin) {
        // Code input without a label, with the touch flag passed through as the key press flag.
        sendStringCode(code, null, x, y, isTouchBegin);
    }

    @Override
    public void sendKey(int code, Key callerKey, int repeatCount, boolean keep) {
        KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
        // Without a controller nothing happens here: no key action, no suggestion dispatch and no
        // analytics.
        if (inputController != null) {
            // keyboardManager is set in onUpdate, so this line needs onUpdate to have run.
            inputController.handleKeyAction(code, keep, keyboardManager.getPredictionMode());
            dispatchCode(code, callerKey, repeatCount);
            logKeyClick(code);
        }
    }

    @Override
    public void sendStringCode(int code, String text, int x, int y, boolean isTouchBegin) {
        // Labelled code input always goes through onCodeInput, so composing and coordinate mapping
        // apply to it too. The second argument is passed as 0.
        onCodeInput(InputEvent.createKeyPressWithLabel(code, 0, text, x, y, isTouchBegin));
    }

    @Override
    public void onKeyRelease(int code, boolean isDoubleClick) {
        KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
        if (inputController != null) {
            inputController.handleKeyRelease(code, isDoubleClick);
        }
    }

    private void logKeyClick(int code) {
        // Each key action logs the same event whatever the code.
        Analytics.getInstance().logEvent("click", "kb_key");
    }

    @Override
    public void sendText(String content) {
        // Null text is ignored. Other text is committed first, and then the controller receives a
        // software string event with code -4.
        if (content == null) {
            return;
        }
        final InputManager imm = InputManager.getInstance();
        imm.commitText(content);
        KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
        if (inputController != null) {
            inputController.handleInputEvent(InputEvent.createSoftwareString(content, -4), null, keyboardManager.getPredictionMode());
        }
    }

}
