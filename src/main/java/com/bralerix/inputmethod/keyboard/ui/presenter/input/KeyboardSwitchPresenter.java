/*
 * Switches the keyboard view between layouts fetched from the input module's KeyboardSwitcher, and
 * shows a language switch guide once a layout is in place. Each show method asks the switcher for
 * a keyboard by element id, substituting a temporary keyboard built around pendingKey when one is
 * set, and hands it to applyKeyboard. applyKeyboard installs the keyboard, starts the space
 * animation and points InputManager at it. enterTemporaryMode saves the current element id in
 * previousMode and sets pendingKey; restoreMode clears pendingKey and reinstalls the saved layout.
 * onUpdate must run before the other methods, since it supplies keyboardModule and keyboardView.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;

import com.android.inputmethod.latin.KeyboardSession;
import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.application.IMEApplication;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.manager.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.manager.stats.InputStats;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.widget.LanguageSwitchGuideView;

import org.greenrobot.eventbus.EventBus;

public class KeyboardSwitchPresenter extends Presenter implements KeyboardActionHandler.PresenterCallback {

    /**
     * Element id to return to from temporary mode; -1 means nothing is saved.
     */
    private int previousMode = -1;
    LanguageSwitchGuideView guideView;
    private BoardInputModule keyboardModule;
    /**
     * Non-null while in temporary mode, which makes the show methods request temporary keyboards
     * instead of the regular ones.
     */
    private Key pendingKey;
    /**
     * Consumed by the next applyKeyboard, which resets it to false, so setAnimate affects a single
     * switch only.
     */
    private Boolean animate;
    private KeyboardView keyboardView;

    /**
     * Installs the keyboard on the view after clearing key states, runs the space animation with
     * the one-shot animate flag, and routes InputManager's keyboard listener to the new keyboard.
     */
    private void applyKeyboard(Keyboard keyboard) {
        if (keyboardView != null) {
            keyboardView.clearKeyStates();
        }
        Keyboard old = keyboardView.getKeyboard();
        keyboardView.setKeyboard(keyboard);
        keyboardView.setShortcutReady(KeyboardSession.getInstance().isShortcutReady());
        // True when there was no previous keyboard or its subtype differs. Switching languages
        // therefore counts as a change, while going from main to symbols within one subtype does
        // not.
        boolean keyboardIdChange = old == null || true != keyboard.id.subtype.equals(old.id.subtype);
        boolean isCurrentKeyboard = KeyboardSession.getInstance().isCurrentSubtype(keyboard.id.subtype);
        keyboardView.startSpaceAnimation(keyboardIdChange, isCurrentKeyboard, animate, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 在全键盘显示完成后显示 language guide
                showLanguageGuide();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animate = false;
        InputManager.getInstance().setKeyboardListener(keyboard);
        // With the remote flag at its default 0, the guide is requested right away rather than
        // only from onAnimationEnd. showLanguageGuide dismisses its previous guide before deciding
        // whether to add a new one.
        if (RemoteConfig.getInstance().getInt("feature_space_new_logo_animation_on", 0) == 0) {
            // logo animation off, show language switch guide directly
            showLanguageGuide();
        }

    }

    /**
     * Adds a guide to the keyboard container only when all of these hold: outside try modes, no
     * guide is flagged as showing, more than one language is enabled, isEditableField() is false,
     * and the preference flag is unset.
     */
    private void showLanguageGuide() {
        if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
            // try activity or theme try
            LanguageSwitchGuideView.isShowing = false;
            if (guideView != null) {
                guideView.dismiss(true);
            }
            return;
        }
        if (guideView != null) {
            // The last guide this presenter created gets dismiss(false) before the showing check,
            // so it is closed even when no new guide follows.
            guideView.dismiss(false);
        }

        Context context = AppContext.get();

        if (LanguageSwitchGuideView.isShowing) {
            return;
        }

        if (KeyboardLanguageManager.getInstance().getEnabledLanguages().size() > 1 && !KeyboardUiUtil.isEditableField()) {
            boolean showed = PrefUtils.getBoolean(AppContext.get(), "language_switch_guide_showed");
            if (showed) {
                return;
            }
            guideView = new LanguageSwitchGuideView(context);
            // A NullPointerException while reaching the container is logged rather than thrown,
            // which leaves guideView set but not attached.
            try {
                KeyboardUiUtil.getKeyboardContainer().addView(guideView);
            } catch (NullPointerException e) {
                LogUtil.logError(e);
            }
        }
    }

    @Override
    public void showMainLayout() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        if (keyboardSwitcher == null) {
            return;
        }
        Keyboard newKeyboard;
        // Element 0 normally; while pendingKey is set, temporary keyboard 6 built for that key.
        if (pendingKey == null) {
            newKeyboard = keyboardSwitcher.getKeyboard(0);
        } else {
            newKeyboard = keyboardSwitcher.getTemporaryKeyboard(6, pendingKey);
        }
        applyKeyboard(newKeyboard);
    }

    /**
     * Saves the layout to return to, unless the current keyboard is already temporary (element 6
     * or 7), so restoreMode goes back to the layout before the first entry. Example: entering from
     * main (0) sets previousMode to 0, a symbol switch then shows 7, and entering again from 7
     * keeps 0.
     */
    public void enterTemporaryMode(Key pendingKey) {
        this.pendingKey = pendingKey;

        Keyboard curKeyboard = keyboardView.getKeyboard();
        int previous = -1;
        // Without a current keyboard id, previousMode is reset to -1, so restoreMode will then do
        // nothing.
        if (curKeyboard == null || curKeyboard.id == null) {
            previousMode = previous;
        } else {
            previous = curKeyboard.id.elementId;
            if (previous == 6 || previous == 7) {
                // already in the temporary layout, keep the saved mode
            } else {
                previousMode = previous;
            }
        }

        Keyboard keyboard = keyboardModule.getKeyboard().getTemporaryKeyboard(6, pendingKey);
        applyKeyboard(keyboard);
    }

    public void setAnimate(Boolean animate) {
        this.animate = animate;
    }

    @Override
    public void onUpdate(Object o) {
        // Supplies the module whose KeyboardSwitcher every show method reads and the view to
        // switch; animate starts false.
        keyboardModule = (BoardInputModule) o;
        animate = false;
        keyboardView = (KeyboardView) view;
    }

    @Override
    public void showSymbolLayout() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        if (keyboardSwitcher == null) {
            return;
        }
        Keyboard keyboard;
        // Element 1, or temporary keyboard 7 while pendingKey is set; the emoji and symbols-shift
        // layouts use the same 7 substitution.
        if (pendingKey == null) {
            keyboard = keyboardSwitcher.getKeyboard(1);
        } else {
            keyboard = keyboardSwitcher.getTemporaryKeyboard(7, pendingKey);
        }
        applyKeyboard(keyboard);
    }

    @Override
    public void showMoreLayout() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        if (keyboardSwitcher == null) {
            return;
        }
        // Element 2 ignores pendingKey, so it shows the regular layout even in temporary mode.
        Keyboard keyboard = keyboardSwitcher.getKeyboard(2);
        applyKeyboard(keyboard);
    }

    @Override
    public void showEmojiLayout() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        if (keyboardSwitcher == null) {
            return;
        }
        Keyboard keyboard;
        if (pendingKey == null) {
            keyboard = keyboardSwitcher.getKeyboard(3);
        } else {
            keyboard = keyboardSwitcher.getTemporaryKeyboard(7, pendingKey);
        }
        applyKeyboard(keyboard);
    }

    @Override
    public void showSymbolsShiftLayout() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        if (keyboardSwitcher == null) {
            return;
        }
        Keyboard keyboard;
        if (pendingKey == null) {
            keyboard = keyboardSwitcher.getKeyboard(4);
        } else {
            keyboard = keyboardSwitcher.getTemporaryKeyboard(7, pendingKey);
        }
        applyKeyboard(keyboard);
    }

    @Override
    public void onEmojiEntered() {
        // Records an emoji-entry efficiency sample and starts a new input stats session before
        // switching panels.
        EfficiencyTracker.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyTracker.getInstance().emojiCount++;
        InputStats.sessionId += 1;

        // The emoji board is skipped in the try activity or theme trial, but the dismissal, notice
        // event and analytics below still run.
        if (!IMEApplication.isInTryActivity && !ThemePackageManager.getInstance().isTryThemeActive()) {
            KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_EMOJI);
        }
        KeyboardUiUtil.dismissModule(ModuleType.EXTRA_FB);
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLEAN_NOTICE));
        AnalyticsManager.getInstance().logEventWithFlags("keyboard_emoji_enter", (Bundle) null, 2);
    }

    @Override
    public void showLayout16() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        // The symbol count rises before the null check, so it is counted even when no switcher is
        // available and no layout changes.
        EfficiencyTracker.getInstance().symbolCount += 1;
        if (keyboardSwitcher == null) {
            return;
        }
        // Special keyboards 16, 17 and 49 are requested with false and ignore pendingKey.
        Keyboard keyboard = keyboardSwitcher.getSpecialKeyboard(16, false);
        applyKeyboard(keyboard);
    }

    @Override
    public void showLayout17() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        if (keyboardSwitcher == null) {
            return;
        }
        Keyboard keyboard = keyboardSwitcher.getSpecialKeyboard(17, false);
        applyKeyboard(keyboard);
    }

    @Override
    public void showLayout49() {
        KeyboardSwitcher keyboardSwitcher = keyboardModule.getKeyboard();
        if (keyboardSwitcher == null) {
            return;
        }
        Keyboard keyboard = keyboardSwitcher.getSpecialKeyboard(49, false);
        applyKeyboard(keyboard);
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Leaves temporary mode. pendingKey is cleared first, so later show calls use regular layouts
     * even if nothing is restored here. Example: previousMode 0 with current element 6 applies
     * element 0 and resets previousMode to -1. If the current element already equals previousMode,
     * nothing changes and previousMode stays saved.
     */
    public void restoreMode() {
        pendingKey = null;
        Keyboard curKeyboard = keyboardView.getKeyboard();
        if (previousMode == -1 || curKeyboard == null || curKeyboard.id == null ||
                curKeyboard.id.elementId == previousMode) {
            return;
        }
        Keyboard keyboard = keyboardModule.getKeyboard().getKeyboard(previousMode);
        applyKeyboard(keyboard);
        previousMode = -1;
    }
}
