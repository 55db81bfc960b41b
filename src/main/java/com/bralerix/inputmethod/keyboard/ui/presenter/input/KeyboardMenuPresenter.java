/*
 * Handles the keyboard's options menu and language switching for the input presenter. onUpdate
 * caches the bound view as a KeyboardView, registers this presenter as InputManager's suggestion
 * listener and subscribes it to EventBus. onRefresh hands it to handleSuggestionClick, closes any
 * open dialog and unsubscribes, so the two calls are meant to alternate. onFinishInput opens a
 * two-item dialog that launches the language chooser or settings. isKeyHandled and isTextHandled
 * pick a subtype, apply its locale, post switch and optional refresh events, and clear the last
 * popup; a KEYBOARD_REFRESH event closes the dialog.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.utils.ResourceUtils;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.extra.ExpandViewModule;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.VipTipManager;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.SettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyboardMenuPresenter extends Presenter implements KeyboardActionListener{
    private KeyboardView keyboardView;
    /**
     * Null until the first showOptionsDialog call builds it; after that the same dialog is reused,
     * so its title and item texts are read only once.
     */
    private AlertDialog optionsDialog;

    @Override
    protected void onUpdate(Object data) {
        // The cast assumes the bound view is a KeyboardView; any other view type throws
        // ClassCastException here.
        keyboardView = (KeyboardView) view;
        InputManager.getInstance().setSuggestionListener(this);
        // The subscription is what lets onMessageEvent receive KEYBOARD_REFRESH. Greenrobot
        // EventBus throws if the same subscriber is registered twice, so onUpdate must not run
        // again before the matching onRefresh.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRefresh() {
        InputManager.getInstance().handleSuggestionClick(this);
        // The dialog is closed before unsubscribing, because once unsubscribed this presenter no
        // longer hears the refresh event that would otherwise close it.
        if(optionsDialog != null && optionsDialog.isShowing()){
            optionsDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuggestionRemoved(SuggestionInfo info) {
        // Only a null info closes the expand module; a non-null suggestion is ignored here.
        if(info == null){
            KeyboardUiUtil.dismissModule(ModuleType.EXTRA_EXPAND);
        }
    }

    /**
     * The position in which matches the items array built in showOptionsDialog: 0 is the language
     * entry and 1 is the settings entry. The dialog is dismissed before the activity starts.
     */
    private DialogInterface.OnClickListener itemClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    switch (which) {
                        case 0:
                            intent.setClass(view.getContext(), LanguageChooserActivity.class);
                            TraceLogger.logItemEvent(view.getContext(),"keyboard_comma_lp","input_lang", "item");
                            break;
                        case 1:
                            intent.setClass(view.getContext(), SettingsActivity.class);
                            TraceLogger.logItemEvent(view.getContext(),"keyboard_comma_lp","settings", "item");
                            break;
                        default:
                            break;
                    }
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
                    // input method context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            };

    private void showOptionsDialog() {
        // The dialog is attached to the keyboard's window token below, so without a token
        // (keyboard not attached) there is nothing to anchor it to and nothing is shown.
        if (keyboardView == null || keyboardView.getWindowToken() == null) {
            return;
        }
        // Later calls just show the cached dialog again.
        if (optionsDialog != null) {
            optionsDialog.show();
            return;
        }

        final CharSequence title = view.getContext().getString(R.string.english_ime_input_options);
        final CharSequence[] items = new CharSequence[] {
            view.getContext().getString(R.string.language_selection_title),
            view.getContext().getString(ResourceUtils.getResourceId(view.getContext(), SettingsActivity.class))
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(LatinIME.getInstance())
                .setItems(items, itemClickListener)
                .setTitle(title);
        optionsDialog = builder.create();
        optionsDialog.setCancelable(true);
        optionsDialog.setCanceledOnTouchOutside(true);
        final Window window = optionsDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // The token and the attached-dialog type let the input method service show a dialog over
        // the keyboard window. FLAG_ALT_FOCUSABLE_IM keeps the dialog from becoming the input
        // method's target, so the editor keeps its connection.
        params.token = keyboardView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        optionsDialog.show();
    }

    @Override
    public boolean isKeyHandled(int code) {
        // The slide is logged before the subtype is chosen, so it is recorded on every call.
        KeyboardAnalytics.logLanguageSlide(view.getContext());
        KeyboardSubtype subtype;
        // A positive code selects the chosen subtype, and zero or a negative code selects the
        // default. For example, code 1 applies the selected subtype and code 0 applies the
        // default.
        if (code > 0)
            subtype = KeyboardLanguageManager.getInstance().getSelectedSubtype();
        else
            subtype = KeyboardLanguageManager.getInstance().getDefaultSubtype();
        KeyboardUiUtil.applyLocaleSetting(subtype);
        // The refresh event posted next also reaches this presenter's onMessageEvent, which closes
        // any open options dialog.
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_SWITCH_ENTRY));
        if (FeatureFlags.refreshKeyboardOnLanguageSwitch)
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
        KeyboardPopManager.getInstance().clearLastPop();
        // Returns true on every path, so the key is always reported as handled.
        return true;
    }

    @Override
    public boolean isTextHandled(String text) {
        KeyboardAnalytics.logLanguageSlide(view.getContext());
        KeyboardSubtype subtype = KeyboardLanguageManager.getInstance().findSubtype(text);
        // If the text does not map to an installed subtype, the method returns without switching
        // languages, yet still reports the text as handled. The analytics event above has already
        // been logged.
        if (!KeyboardLanguageManager.getInstance().getSubtypes().contains(subtype)) {
            return true;
        }
        KeyboardUiUtil.applyLocaleSetting(subtype);
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_SWITCH_ENTRY));
        if (FeatureFlags.refreshKeyboardOnLanguageSwitch)
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
        KeyboardPopManager.getInstance().clearLastPop();
        return true;
    }

    @Override
    public void onFinishInput() {
        // Unlike its name, this callback opens the options dialog and logs the comma long-press
        // event.
        showOptionsDialog();
        TraceLogger.logItemEvent(view.getContext(),"keyboard","comma_lp", "item");
    }

    @Override
    public void onSuggestionPicked(SuggestionInfo info) {
        // A result is shown only for a non-null suggestion, when the blocked-feature check passes.
        // The expand module is shown first so that getModule can return it.
        if(info != null && NavigationState.isBlockedFeature()){
            KeyboardUiUtil.showModule(ModuleType.EXTRA_EXPAND, null);
            ExpandViewModule module = (ExpandViewModule) KeyboardUiUtil.getModule(ModuleType.EXTRA_EXPAND);
            if(module != null){
                module.getExpandController().showResult(NavigationState.toResultData(info));
            }
        }
    }

    @Override
    public void onSuggestionCommitted(SuggestionInfo info, boolean isDrarinoValid) {

    }

    @Override
    public void onTextCommitted(String text) {

    }

    @Override
    public void onCursorMoved(int from, int to) {
        KeyboardUiUtil.sendPointerEvent(from,to);
    }

    @Override
    public void onStartInput(EditorInfo attribute, String content) {
        if(VipTipManager.shouldShowExtraTip()){
            KeyboardUiUtil.showModuleDefault(ModuleType.EXTRA_VIP_EXPIRED);
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, String content) {

    }

    @Override
    public void onReset() {
        LatinIME.getInstance().getInputController().reset();
    }

    /**
     * Runs on the main thread, where the dialog has to be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent keyboardEvent) {
        if(keyboardEvent.type == KeyboardEvent.EventType.KEYBOARD_REFRESH){
            if(optionsDialog != null && optionsDialog.isShowing()){
                optionsDialog.dismiss();
            }
        }
    }
}
