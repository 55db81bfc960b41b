package com.android.inputmethod.latin;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.manager.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.receiver.ImeStateListener;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardEventRegistrar;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardWindowListener;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardLifecycle;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.inputmethod.keyboard.ui.controller.RootController;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The input method service. It sets up InputManager, the root controller and the lifecycle
 * listeners, and tells the listeners about each service event.
 * <p>
 * KeyboardLifecycle hooks are called at these points: onCreate at service creation, init and
 * attachView when the input view is created, onConfigChanged on a configuration change,
 * onStartInput when the input view starts, onLayout on each selection update (with the six
 * selection values), onDestroy when the window is shown and onReset when it is hidden,
 * resumePanels/pausePanels with the window and the screen, onPause when the input view finishes,
 * onFinishInput when the input finishes, and onResume then onRelease when the service ends.
 */
public class LatinIME extends InputMethodService {

    private static LatinIME instance;

    private final List<KeyboardLifecycle> lifecycles = new ArrayList<>();
    private RootController rootController;
    private KeyboardEventRegistrar eventRegistrar;
    private InputMethod inputMethod;
    private View inputView;
    /**
     * Text sent by broadcast while no editor was shown; committed at the next input view start.
     */
    private String pendingInputText;

    /**
     * The running service, or null when it is not running.
     */
    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Keyboard views inflate through the service's themed inflater (GIF panel items, menus).
        ThemeInflater.register(this, new ThemeInflater(com.mittit.coolkeyboard.emoji.R.style.AppTheme, this));
        KeyboardSessionState state = KeyboardSessionState.getInstance();
        state.setCreateTime(System.currentTimeMillis());
        state.setResumeTime(SystemClock.elapsedRealtime());
        state.updateOrientation(this);

        InputEditorInfoHolder.getInstance().setInputService(this);
        // The engine is chosen before InputManager builds it: engine.json's default engine type,
        // keyed as LocaleNames.toEngineType keys the engine names.
        EngineManager.loadEngineConfig(this);
        int engineType = EngineManager.getDefaultEngineType(null);
        if (engineType == 9) {
            EngineManager.useRnnEngine(this);
        } else if (engineType == 1) {
            EngineManager.useKikaEngine(this);
        } else {
            EngineManager.useGoogleEngine(this);
        }
        InputManager.getInstance().init(this);
        NavigationManager.getInstance().init(this);

        rootController = new RootController();
        lifecycles.add(rootController);
        lifecycles.add(new ImeStateListener());
        lifecycles.add(new KeyboardWindowListener());

        eventRegistrar = new KeyboardEventRegistrar();
        eventRegistrar.registerReceivers(this);

        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onCreate();
        }
    }

    @Override
    public AbstractInputMethodImpl onCreateInputMethodInterface() {
        // Kept so that callers can reach the service's own InputMethod.
        AbstractInputMethodImpl impl = super.onCreateInputMethodInterface();
        inputMethod = impl;
        return impl;
    }

    @Override
    public View onCreateInputView() {
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.init(this);
        }
        inputView = rootController.getRootView();
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.attachView(inputView);
        }
        return inputView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The listeners compare the new orientation with the stored one before it is updated.
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onConfigChanged(newConfig);
        }
        KeyboardSessionState.getInstance().updateOrientation(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        EfficiencyTracker.getInstance().onStartInput(editorInfo, restarting);
    }

    /**
     * The system switched this keyboard's subtype (e.g. from its input method picker).
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        KeyboardSubtype subtype = KeyboardLanguageManager.getInstance().findSubtype(newSubtype.getLocale());
        if (subtype != null) {
            KeyboardUiUtil.applyLocaleSetting(subtype);
        }
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        KeyboardStats.getInstance().onStartInputView(editorInfo, restarting);
        KeyboardSessionState.getInstance().setInputViewShown(true);
        NavigationState.getInstance().updateEditorState(editorInfo);
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onStartInput(editorInfo, restarting);
        }
        BoardInputModule board = getKeyboardSwitcher();
        if (board != null) {
            board.loadKeyboard(editorInfo, !restarting);
        }
        if (pendingInputText != null) {
            String text = pendingInputText;
            pendingInputText = null;
            InputManager.getInstance().commitText(text);
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onLayout(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        KeyboardStats.getInstance().onKeyboardShow();
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onDestroy();
        }
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.resumePanels();
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        KeyboardStats.getInstance().onKeyboardHide();
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.pausePanels();
        }
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onReset();
        }
        KeyboardSessionState.getInstance().setInputViewShown(false);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onPause();
        }
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null) {
            EfficiencyTracker.getInstance().onInputDiscard();
            for (KeyboardLifecycle lifecycle : lifecycles) {
                lifecycle.onFinishInput(editorInfo, false);
            }
        }
        NavigationManager.getInstance().flushPending();
        super.onFinishInput();
    }

    @Override
    public void onDestroy() {
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onResume();
        }
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.onRelease();
        }
        if (eventRegistrar != null) {
            eventRegistrar.unregisterReceivers();
        }
        lifecycles.clear();
        instance = null;
        ThemeInflater.unregister(this);
        super.onDestroy();
    }

    public RootController getRootController() {
        return rootController;
    }

    /**
     * The service's InputMethod interface, whose hideSoftInput hides the keyboard. It is the one
     * the system bound, or a new one when the service was created without binding.
     */
    public InputMethod getSoftInputController() {
        if (inputMethod == null) {
            onCreateInputMethodInterface();
        }
        return inputMethod;
    }

    public InputMethod getInputMethodImpl() {
        return getSoftInputController();
    }

    /**
     * The view returned by onCreateInputView, or null before it was created.
     */
    public View getInputView() {
        return inputView;
    }

    /**
     * The board input module, which owns the keyboard view and loads the keyboard; null while it
     * is not open.
     */
    public BoardInputModule getKeyboardSwitcher() {
        if (rootController == null) {
            return null;
        }
        return rootController.findModule(ModuleType.BOARD_INPUT);
    }

    /**
     * The board input module's key action handler, or null while the module is not open.
     */
    public KeyboardActionHandler getInputController() {
        BoardInputModule board = getKeyboardSwitcher();
        return board != null ? board.getKeyboardSwitcher() : null;
    }

    /**
     * Types {@code text} into the current editor, or keeps it for the next editor when no input
     * view is shown.
     */
    public void updatePendingInputText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (isInputViewShown() && getCurrentInputConnection() != null) {
            InputManager.getInstance().commitText(text);
        } else {
            pendingInputText = text;
        }
    }

    /**
     * The screen went off: the composing word is finished and the panels are paused.
     */
    public void onScreenOff() {
        InputManager.getInstance().finishInput();
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.pausePanels();
        }
    }

    /**
     * The user unlocked the device: the panels resume if the keyboard is shown.
     */
    public void onUserPresent() {
        if (!KeyboardSessionState.getInstance().isInputViewShown()) {
            return;
        }
        for (KeyboardLifecycle lifecycle : lifecycles) {
            lifecycle.resumePanels();
        }
    }
}
