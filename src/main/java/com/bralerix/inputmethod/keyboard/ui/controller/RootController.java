/*
 * Builds the keyboard's view tree from the current theme and keeps modules in four ModuleStack
 * panels, one per container of the InputRootView (board, extra, popup, float), plus a FloatToast.
 * init must run before the panel methods do anything: they check the stacks for null and return
 * early, and most check only boardPanel, relying on init creating all four stacks together.
 * Launch, update and find requests go to the stack chosen by the module type's group. Reset and
 * refresh return the board stack to its root and clear the others, while configuration changes,
 * resume and release destroy every stack.
 */
package com.bralerix.inputmethod.keyboard.ui.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.ui.module.FloatToast;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleStack;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.FunTriggerManager;
import com.bralerix.manager.StickerManager;

import org.greenrobot.eventbus.EventBus;

public class RootController implements KeyboardLifecycle {

    private InputRootView rootView;
    private Context context;

    private ModuleStack boardPanel;
    private ModuleStack extraPanel;
    private ModuleStack popupPanel;
    private ModuleStack floatPanel;
    private FloatToast moduleHolder;

    @Override
    public void onCreate() {
    }

    @Override
    public void onLayout(int l, int t, int r, int b, int orientation, int bottomItemLabel) {
    }

    /**
     * The steps run in order: the theme is read, its resources are released, and only then is a
     * ContextThemeWrapper built from the theme's resource id, so the root layout inflates with
     * that theme. The layout is inflated with no parent, the four stacks wrap the root view's
     * containers, and BOARD_INPUT is pushed with no intent as the first board module.
     */
    @Override
    public void init(Context ims) {
        BaseKeyboardTheme baseTheme = ThemeManager.getInstance().getCurrentTheme(ims);
        // The startup theme is made current without its style attributes; they are loaded here.
        ThemeManager.getInstance().releaseCurrentResources();
        context = new ContextThemeWrapper(ims, baseTheme.getKeyboardConfig().getThemeResId());
        rootView = (InputRootView) LayoutInflater.from(context).inflate(R.layout.kika_root_view, null);
        boardPanel = new ModuleStack(rootView.getKeyboardContainer());
        extraPanel = new ModuleStack(rootView.getExtraContainer());
        popupPanel = new ModuleStack(rootView.getPopContainer());
        floatPanel = new ModuleStack(rootView.getFloatContainer());
        moduleHolder = new FloatToast();
        boardPanel.pushModule(ModuleType.BOARD_INPUT, null);
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        // All panels are torn down before the new configuration is forwarded to
        // KeyboardPopManager.
        hidePanels();
        KeyboardPopManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void attachView(View view) {
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // The root view is told first, then two KeyboardEvents carrying the editor info are posted
        // on the default EventBus: a refresh and a search show/hide request.
        rootView.onStartInput();
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH, attribute));
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_SHOW_HIDE_SEARCH, attribute));
    }

    /**
     * Pops the given module type from the stack of its group; a group outside the four cases
     * leaves every stack alone. Does nothing before init.
     */
    public void updatePanel(ModuleType type) {
        if (boardPanel == null) {
            return;
        }
        switch (type.getGroup()) {
            case BOARD:
                boardPanel.popModule(type);
                break;
            case EXTRA:
                extraPanel.popModule(type);
                break;
            case POPUP:
                popupPanel.popModule(type);
                break;
            case FLOAT:
                floatPanel.popModule(type);
                break;
        }
    }

    public void launchPanel(ModuleType type, Intent intent) {
        if (boardPanel == null) {
            return;
        }
        if (rootView != null) {
            // The root view is notified before the push, even when the group matches no case.
            rootView.onLaunchPanel();
        }
        switch (type.getGroup()) {
            case BOARD:
                boardPanel.pushModule(type, intent);
                break;
            case EXTRA:
                extraPanel.pushModule(type, intent);
                break;
            case POPUP:
                popupPanel.pushModule(type, intent);
                break;
            case FLOAT:
                floatPanel.pushModule(type, intent);
                break;
        }
    }

    public void showToast(String msg, int Duration) {
        // Any Duration other than 1 gives a short toast, e.g. 0 and 2 both map to LENGTH_SHORT.
        // The application context is used, not the themed one.
        int duration = Duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(AppContext.getContext(), msg, duration).show();
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {

    }

    /**
     * T is inferred from the caller, so a mismatched type fails only where the returned value is
     * used. Groups not listed fall to the board stack through default, and the result is null
     * before init.
     */
    public <T extends Module> T findModule(ModuleType type) {
        if (boardPanel == null) {
            return null;
        }
        T module = null;
        switch (type.getGroup()) {
            case BOARD:
            default:
                module = boardPanel.findModule(type);
                break;
            case EXTRA:
                module = extraPanel.findModule(type);
                break;
            case POPUP:
                module = popupPanel.findModule(type);
                break;
            case FLOAT:
                module = floatPanel.findModule(type);
                break;
        }
        return module;
    }

    @Override
    public void onDestroy() {
        // Calls four singleton managers in turn; no panel or view state is touched here.
        FunTriggerManager.getInstance().dispatchTrigger();
        StickerManager.getInstance().notifyStickerEntry();
        FlashPopManager.getInstance().onFlashClick();
        CustomEmojiManager.getInstance().applyConfigChange();
    }

    @Override
    public void onFinishInput(EditorInfo attribute, boolean restarting) {
        // Only asks CustomEmojiManager to check for package changes; panels are left as they are.
        CustomEmojiManager.getInstance().checkPackageChange();
    }

    @Override
    public void onReset() {
        // Same panel steps as refreshPanels, preceded by resetting the root view: the board stack
        // pops to its root, the other three are emptied and the float toast is dismissed.
        if (rootView != null){
            rootView.onReset();
        }
        if (boardPanel != null) {
            boardPanel.popToRoot();
            extraPanel.destroyAll();
            popupPanel.destroyAll();
            floatPanel.destroyAll();
            moduleHolder.dismiss();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Resuming the input method destroys all panels, board included.
        hidePanels();
    }

    @Override
    public void resumePanels() {
        // Only popup, board and float stacks are resumed, in that order; extra is not. pausePanels
        // follows the same order.
        if (popupPanel != null) {
            popupPanel.onResume();
        }
        if (boardPanel != null) {
            boardPanel.onResume();
        }
        if (floatPanel != null) {
            floatPanel.onResume();
        }
    }

    @Override
    public void pausePanels() {
        if (popupPanel != null) {
            popupPanel.onPause();
        }
        if (boardPanel != null) {
            boardPanel.onPause();
        }
        if (floatPanel != null) {
            floatPanel.onPause();
        }
    }

    @Override
    public void onRelease() {

    }

    public InputRootView getRootView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    public void refreshPanels() {
        if (boardPanel != null) {
            boardPanel.popToRoot();
            extraPanel.destroyAll();
            popupPanel.destroyAll();
            floatPanel.destroyAll();
            moduleHolder.dismiss();
        }
    }

    /**
     * Unlike refreshPanels, the board stack is destroyed as well rather than popped to its root.
     */
    public void releasePanels() {
        if (boardPanel != null) {
            boardPanel.destroyAll();
            extraPanel.destroyAll();
            popupPanel.destroyAll();
            floatPanel.destroyAll();
            moduleHolder.dismiss();
        }
    }

    public boolean isAnyPanelShowing() {
        // Asks popup, then board, then float to handle a back press and stops at the first that
        // returns true, so later stacks are not asked; the extra stack is never asked.
        return (popupPanel != null && popupPanel.onBackPressed()) || (boardPanel != null
                && boardPanel.onBackPressed())
                || (floatPanel != null && floatPanel.onBackPressed());
    }

    /**
     * Hide all panels (board, extra, popup, float).
     */
    private void hidePanels() {
        // Destroys board, popup, extra and float in that order and dismisses the toast; checking
        // boardPanel alone guards all four because init sets them together.
        if (boardPanel != null) {
            boardPanel.destroyAll();
            popupPanel.destroyAll();
            extraPanel.destroyAll();
            floatPanel.destroyAll();
            moduleHolder.dismiss();
        }
    }

    /**
     * Get the panel for the specified module group.
     *
     * @param group The module group to find the panel for
     * @return The ModuleStack for the group
     */
    public ModuleStack getPanel(Module.Group group) {
        // There is no init check here: before init each case returns null. Any unlisted group maps
        // to the board stack.
        switch (group) {
            case BOARD:
                return boardPanel;
            case EXTRA:
                return extraPanel;
            case POPUP:
                return popupPanel;
            case FLOAT:
                return floatPanel;
            default:
                return boardPanel;
        }
    }
}
