/*
 * Static helpers that reach the running input method through LatinIME.getInstance() and its
 * RootController to find modules, containers and the keyboard view, to open or dismiss panels, and
 * to read or switch the input locale. Most lookups walk the chain from the singleton to the root
 * controller and then to the root view or a module. When any link is missing they return null, 0,
 * false or an empty string, so callers must handle those results. The static extraHeight is shared
 * state: resizeKeyboardContainer writes it, and every height calculation here adds it on top of
 * the base keyboard height. applyLocaleSetting carries a subtype change through the session,
 * settings, suggestion engine, input manager and board input module in a fixed order.
 */
package com.bralerix.inputmethod.keyboard.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.inputmethod.composing.ComposingManager;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.latin.SuggestionEngine;
import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.android.inputmethod.latin.common.utils.LocaleNames;
import com.drarino.appkit.EmConsumer;
import com.drarino.appkit.EmKit;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.DynamicKeyStats;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.InputActionListener;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.controller.RootController;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleStack;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.ExpandViewModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GifSearchModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.KikaCustomEmojiPopup;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.manager.CustomEmojiManager;

import java.util.Locale;

public class KeyboardUiUtil {

    /**
     * Extra pixels added above the base keyboard height; it starts at 0, and within this class
     * only resizeKeyboardContainer assigns it, while adjustHeight and getKeyboardHeight read it.
     */
    public static int extraHeight;

    /**
     * Returns an empty string rather than null when the session has no current locale.
     */
    public static String getLocaleString() {
        final Locale locale = KeyboardSession.getInstance().getCurrentLocale();
        return locale != null ? locale.toString() : "";
    }

    /**
     * A language board is detected by comparing the class name of the top module in the BOARD
     * panel stack with the class name registered for BOARD_LANGUAGE, so a subclass of that module
     * would not count.
     */
    public static boolean isLanguageBoardShown() {
        ModuleStack moduleStack = LatinIME.getInstance().getRootController().getPanel(
                Module.Group.BOARD);
        if (moduleStack != null) {
            Module mContentModule = moduleStack.currentModule();
            if (mContentModule != null
                    && mContentModule.getClass().getName().equals(ModuleType.BOARD_LANGUAGE.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the root controller's context and falls back to the application context when the IME
     * instance, its controller or the controller's context is not available yet.
     */
    public static Context getContext() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null && rootController.getContext() != null) {
                return rootController.getContext();
            }
        }
        return AppContext.getContext();
    }

    /**
     * The index is handed straight to the keyboard view's tracker lookup; null when no board input
     * keyboard view exists.
     */
    public static KeyboardLayoutUtils getKeyAt(int index) {
        KeyboardView view = getKeyboardView();
        if (view != null) {
            return view.getTrackerAt(index);
        }
        return null;
    }

    public static RelativeLayout getPopContainer() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                InputRootView view = rootController.getRootView();
                if (view != null) {
                    return view.getPopContainer();
                }
            }
        }
        return null;
    }

    /**
     * T is fixed by the caller's assignment or cast, so asking for a module type whose class does
     * not match the target type fails at the caller.
     */
    public static <T extends Module> T getModule(ModuleType module) {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                return rootController.findModule(module);
            }
        }
        return null;
    }

    public static ModuleStack getBoardModule(Module.Group type) {
        if (LatinIME.getInstance() != null) {
            return LatinIME.getInstance().getRootController().getPanel(type);
        }
        return null;
    }

    /**
     * Forwards to the board input's keyboard switcher and does nothing when that module is not
     * loaded.
     */
    public static void sendPointerEvent(int primaryCode, int action) {
        KeyboardActionHandler listener = getInputController();
        if (listener != null) {
            listener.onPointerEvent(primaryCode, action);
        }
    }

    /**
     * Does nothing if the module is already shown; otherwise the root controller launches its
     * panel with the given intent, which may be null.
     */
    public static void openModule(ModuleType type, Intent intent) {
        Module module = getModule(type);
        if (module != null && module.isShown()) {
            return;
        }
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                rootController.launchPanel(type, intent);
            }
        }
    }

    /**
     * The Korean check runs before setSubtype, so it tests the outgoing locale and clears any
     * pending Korean composition before the switch.
     */
    public static void applyLocaleSetting(KeyboardSubtype localeString) {
        if (isLocaleLanguage(Locale.KOREAN.getLanguage())) {
            ComposingManager.getInstance().clear();
        }
        KeyboardSession.getInstance().setSubtype(localeString);
        // The editor info is captured here and reused below to reload the keyboard layout for the
        // new subtype.
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        final Locale inputLocale = KeyboardSession.getInstance().getCurrentLocale();
        final KeyboardSettings textSetting =
                (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Settings and suggestions are reset after the subtype is set, so they rebuild against the
        // new locale.
        textSetting.resetAll();
        SuggestionEngine.getInstance().reset();
        final String inputLocaleStr = LocaleNames.getLocaleName(LatinIME.getInstance().getResources(), inputLocale);
        // Session state and the input manager are updated only when the locale name actually
        // changes, so re-applying the same subtype skips this reload.
        if (!KeyboardSessionState.getInstance().getLocale().equals(inputLocaleStr)) {
            KeyboardSessionState.getInstance().setLocale(
                    LocaleNames.getLocaleName(LatinIME.getInstance().getResources(), inputLocale));
            InputManager.getInstance().setLocale(inputLocale, new SettingsReader());
        }

        // Reloads and refreshes the keyboard only if the board input module exists; otherwise the
        // new layout is picked up whenever it is loaded later.
        BoardInputModule boardInputModule  =
                (BoardInputModule) getModule(ModuleType.BOARD_INPUT);
        if (boardInputModule != null) {
            boardInputModule.loadKeyboard(editorInfo, false);
            boardInputModule.refreshKeyboard();
        }

        // With the board input hidden, the settings record the keyboard as closed.
        if (!isBoardInputVisible()) {
            textSetting.setKeyboardOpen(false);
        }

        DynamicKeyStats.reset();

        // The consumer country comes from the new locale, or from the device default if none is
        // set. A locale with no country part yields an empty string and does not fall back.
        String country;
        if (inputLocale != null) {
            country = inputLocale.getCountry();
        } else {
            country = Locale.getDefault().getCountry();
        }
        EmKit.getInstance().setConsumer(new EmConsumer.Builder(country).build());
    }

    public static void showTextPopup(String info, int showTimeDuration) {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                rootController.showToast(info, showTimeDuration);
            }
        }
    }

    /**
     * Passing true dismisses the expand module when it is shown; passing false keeps it and
     * collapses it in place.
     */
    public static void setExtraExpanded(boolean isExpanded) {
        if (isExpanded) {
            dismissModule(ModuleType.EXTRA_EXPAND);
        } else {
            ExpandViewModule expandViewModule = (ExpandViewModule) getModule(ModuleType.EXTRA_EXPAND);
            if (expandViewModule != null) {
                expandViewModule.collapse();
            }
        }
    }

    /**
     * Prefix match on the name LocaleNames produces for the current locale; isLocaleExact requires
     * the whole name to be equal.
     */
    public static boolean isLocaleLanguage(String locale) {
        final Locale inputLocale = KeyboardSession.getInstance().getCurrentLocale();
        String inputLocaleStr = LocaleNames.getLocaleName(AppContext.getContext().getResources(), inputLocale);
        return inputLocaleStr != null && inputLocaleStr.startsWith(locale);
    }

    /**
     * Example: base 100, configured keyboard height 600 and extraHeight 50 give 750.
     */
    public static int adjustHeight(int base) {
        return base + KeyboardSettings.getKeyboardHeight(getContext()) + extraHeight;
    }

    public static InputRootView getInputRootView() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                return rootController.getRootView();
            }
        }
        return null;
    }

    /**
     * Resolves the string resource through the application context, then shows it like
     * showTextPopup.
     */
    public static void showStringToast(int textRes, int showTimeDuration) {
        showTextPopup(AppContext.getContext().getString(textRes), showTimeDuration);
    }

    public static void showModuleDefault(ModuleType type) {
        openModule(type, null);
    }

    /**
     * Behaves the same as openModule: a no-op when the module is already shown.
     */
    public static void showModule(ModuleType type, Intent args) {
        Module module = getModule(type);
        if (module != null && module.isShown()) {
            return;
        }
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                rootController.launchPanel(type, args);
            }
        }
    }

    public static boolean isLocaleExact(String locale) {
        final Locale inputLocale = KeyboardSession.getInstance().getCurrentLocale();
        String inputLocaleStr = LocaleNames.getLocaleName(AppContext.getContext().getResources(), inputLocale);
        return inputLocaleStr != null && inputLocaleStr.equals(locale);
    }

    public static RelativeLayout getExtraContainer() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                InputRootView view = rootController.getRootView();
                if (view != null) {
                    return view.getExtraContainer();
                }
            }
        }
        return null;
    }

    /**
     * The new total is the suggestion strip height plus the keyboard height plus height. For
     * example, 120 + 700 + 80 sets the container to 900. extraHeight is stored first so later
     * calls to getKeyboardHeight agree with the container.
     */
    public static void resizeKeyboardContainer(int height) {
        Context context = getContext();
        final int outHeight = SuggestionStyler.getSuggestionStripHeight(context)
                + KeyboardSettings.getKeyboardHeight(context);
        extraHeight = height;
        RelativeLayout layout = getKeyboardContainer();
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.height = outHeight + extraHeight;
        layout.setLayoutParams(layoutParams);
        // A Handler built without a looper binds to the calling thread's looper, so this must be
        // called on a looper thread. The emoji popup re-checks its height 200 ms later, after the
        // new layout params have been applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isModuleShowing(ModuleType.POPUP_KIKA_CUSTOM_EMOJI)) {
                    CustomEmojiManager.getInstance().checkKeyboardHeight();
                }
            }
        }, 200);
    }

    /**
     * Asks the root controller to update that panel, but only while the module is shown, so
     * dismissing a hidden module is a no-op.
     */
    public static void dismissModule(ModuleType moduleType) {
        Module module = getModule(moduleType);
        if (module != null && module.isShown() && LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                rootController.updatePanel(moduleType);
            }
        }
    }

    public static RelativeLayout getKeyboardContainer() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                InputRootView view = rootController.getRootView();
                if (view != null) {
                    return view.getKeyboardContainer();
                }
            }
        }
        return null;
    }

    /**
     * Replays a full key stroke in order: press, the code itself with -1 coordinates, then
     * release. Skipping the release would leave the listener in a pressed state.
     */
    public static void triggerKeyAction(int primaryCode) {
        if (getKeyboardView() == null) {
            return;
        }
        InputActionListener listener = getKeyboardView().getActionListener();
        if (listener != null) {
            listener.sendKey(primaryCode, null, 0, true);
            listener.sendCode(primaryCode, -1, -1, false);
            listener.onKeyRelease(primaryCode, false);
        }
    }

    /**
     * False both when the module was never created and when it exists but is hidden.
     */
    public static boolean isModuleShowing(ModuleType moduleType) {
        Module module = getModule(moduleType);
        return module != null && module.isShown();
    }

    public static RelativeLayout getFloatContainer() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                InputRootView view = rootController.getRootView();
                if (view != null) {
                    return view.getFloatContainer();
                }
            }
        }
        return null;
    }

    /**
     * The keyboard view belongs to the BOARD_INPUT module, so it is null until that module has
     * been created.
     */
    public static KeyboardView getKeyboardView() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                BoardInputModule boardInput =
                        (BoardInputModule) rootController.findModule(ModuleType.BOARD_INPUT);
                if (boardInput != null) {
                    return boardInput.getKeyboardView();
                }
            }
        }
        return null;
    }

    public static SparseArray<KeyboardLayoutUtils> getPointerTracker() {
        KeyboardView view = getKeyboardView();
        if (view != null) {
            return view.getPointerTracker();
        }
        return null;
    }

    public static Keyboard getKeyboard() {
        KeyboardView view = getKeyboardView();
        if (view != null) {
            return view.getKeyboard();
        }
        return null;
    }

    /**
     * The handler returned is the board input's keyboard switcher, which sendPointerEvent uses for
     * pointer events.
     */
    public static KeyboardActionHandler getInputController() {
        if (LatinIME.getInstance() != null) {
            RootController rootController = LatinIME.getInstance().getRootController();
            if (rootController != null) {
                BoardInputModule boardInput =
                        (BoardInputModule) rootController.findModule(ModuleType.BOARD_INPUT);
                if (boardInput != null) {
                    return boardInput.getKeyboardSwitcher();
                }
            }
        }
        return null;
    }

    public static boolean isFbExtraShown() {
        GifSearchModule module = (GifSearchModule) getModule(ModuleType.EXTRA_FB);
        return module != null && module.isShown();
    }

    public static boolean isCustomEmojiPopupShown() {
        KikaCustomEmojiPopup emojiPopup =
                (KikaCustomEmojiPopup) getModule(ModuleType.POPUP_KIKA_CUSTOM_EMOJI);
        return emojiPopup != null && emojiPopup.isShown();
    }

    /**
     * Uses the same sum as resizeKeyboardContainer, so the result matches the height last given to
     * the keyboard container.
     */
    public static int getKeyboardHeight() {
        Context context = getContext();
        final int outHeight = SuggestionStyler.getSuggestionStripHeight(context)
                + KeyboardSettings.getKeyboardHeight(context);
        return outHeight + extraHeight;
    }

    /**
     * The keyboard spans the screen width.
     */
    public static int getKeyboardWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static void refreshInputView() {
        RootController rootController = LatinIME.getInstance().getRootController();
        if (rootController != null && rootController.getRootView() != null) {
            rootController.getRootView().refreshView();
        }
    }

    /**
     * This is the suggestion strip height.
     */
    public static int getStatusBarHeight() {
        return SuggestionStyler.getSuggestionStripHeight(getContext());
    }

    /**
     * Starts from the height for the current keyboard mode and adds the one-hand bar dimension
     * only in one-hand mode.
     */
    public static int getOneHandBarHeight() {
        Context context = getContext();
        int height = KeyboardSettings.getKeyboardHeightForMode(context.getResources(), context);
        if (KeyboardSettings.isOneHandMode()) {
            // one-hand mode adds the height of its bar
            height += context.getResources().getDimensionPixelOffset(R.dimen.one_hand_bar);
        }
        return height;
    }

    /**
     * Reads the measured height of the extra container, which is 0 before layout and also 0 when
     * the container cannot be reached.
     */
    public static int getKeyboardContainerHeight() {
        RelativeLayout layout = getExtraContainer();
        if (layout != null) {
            return layout.getHeight();
        }
        return 0;
    }

    /**
     * Uses the last child of the pop container, the most recently added popup. An Integer tag on
     * that view replaces the bottom edge of its visible rect. An empty Rect is returned when there
     * is no popup.
     */
    public static Rect getPopupBounds() {
        Rect bound = new Rect();
        RelativeLayout container = getPopContainer();
        if (container != null) {
            int count = container.getChildCount();
            if (count > 0) {
                View view = container.getChildAt(count - 1);
                view.getGlobalVisibleRect(bound);
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    bound.bottom = (int) tag;
                }
            }
        }
        return bound;
    }

    /**
     * Only in fullscreen mode is the height of the system extract area counted; otherwise the
     * result is 0.
     */
    public static int getFullscreenExtractHeight() {
        int height = 0;
        LatinIME latinIME = LatinIME.getInstance();
        if (latinIME.isFullscreenMode()) {
            View extractView =
                    latinIME.getWindow().getWindow().getDecorView()
                            .findViewById(android.R.id.extractArea);
            height = extractView.getHeight();
        }
        return height;
    }

    /**
     * showModule is called first so the module exists before expand. If it was already shown,
     * showModule returns early and expand still runs.
     */
    public static void expandExtra() {
        KeyboardUiUtil.showModule(ModuleType.EXTRA_EXPAND, null);
        ExpandViewModule module = (ExpandViewModule) getModule(ModuleType.EXTRA_EXPAND);
        if (module != null) {
            module.expand();
        }
    }

    /**
     * Requires a normal input type and also that one-hand mode is off.
     */
    public static boolean isPlainTextInput() {
        final EditorInfo ei = LatinIME.getInstance().getCurrentInputEditorInfo();
        final int inputType = ei.inputType;
        return InputTypeUtils.isNormalInputType(inputType) && !KeyboardSettings.isOneHandMode();
    }

    /**
     * True only for a type that InputTypeUtils classes as special and not as normal.
     */
    public static boolean isSpecialInput() {
        EditorInfo info = LatinIME.getInstance().getCurrentInputEditorInfo();
        final int inputType = info.inputType;
        final boolean normal = InputTypeUtils.isNormalInputType(inputType);
        final boolean special = InputTypeUtils.isSpecialInputType(inputType);
        return !normal && special;
    }

    /**
     * Same name lookup as isLocaleExact, with an empty string returned in place of null.
     */
    public static String getCurrentLanguage() {
        final Locale inputLocale = KeyboardSession.getInstance().getCurrentLocale();
        String inputLocaleStr = LocaleNames.getLocaleName(AppContext.getContext().getResources(), inputLocale);
        return inputLocaleStr != null ? inputLocaleStr : "";
    }

    /**
     * The masks 2, 3 and 4 touch only the class bits. A number field (2) passes the first test. A
     * phone field (3) also passes it because 3 & 2 = 2. A text field (1) passes none of the tests.
     */
    public static boolean isEditableField() {
        EditorInfo ei = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (ei == null) return false;
        final int inputType = ei.inputType;
        return (inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER
                || (inputType & InputType.TYPE_CLASS_PHONE) == InputType.TYPE_CLASS_PHONE
                || (inputType & InputType.TYPE_CLASS_DATETIME) == InputType.TYPE_CLASS_DATETIME;
    }

    /**
     * Languages without spaces never qualify. Otherwise suggestions count as enabled either
     * globally or for the current orientation.
     */
    public static boolean isSettingEnabled() {
        final KeyboardSettings settingsValues =
                (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settingsValues.hasSpacesInLanguage()) {
            if (settingsValues.isSuggestionEnabled()) {
                return true;
            } else {
                return settingsValues.shouldShowSuggestionsFor(KeyboardSessionState.getInstance().getOrientation());
            }
        }
        return false;
    }

    /**
     * Visibility of the BOARD_INPUT module, which applyLocaleSetting also uses to mark the
     * keyboard closed.
     */
    public static boolean isBoardInputVisible() {
        BoardInputModule module = (BoardInputModule) getModule(ModuleType.BOARD_INPUT);
        return module != null && module.isShown();
    }
}
