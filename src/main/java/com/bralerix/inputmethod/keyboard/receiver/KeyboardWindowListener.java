/*
 * Keyboard lifecycle listener that drives input handling and window housekeeping. It loads the
 * suggestion engine's locale on creation and starts and finishes input sessions. It passes
 * selection changes to the suggestion path, and to the composing manager only when the locale
 * language is Korean. onDestroy posts window-show events and checks dictionaries, and onReset
 * posts a window-hide event and runs reports and schedulers. Orientation is compared with the
 * value kept in KeyboardSessionState, and one static field remembers the last remote "world_cup"
 * value across instances.
 */
package com.bralerix.inputmethod.keyboard.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.inputmethod.composing.ComposingManager;
import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.utils.ImeUtils;
import com.android.inputmethod.latin.common.utils.LocaleNames;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.dictdownload.DictDownloader;
import com.bralerix.emojiegg.EmojiEgg;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoSession;
import com.bralerix.inputmethod.keyboard.glide.GlideEmojiSwitch;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardLifecycle;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.helper.LanguageNotice;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.ClipboardWatcher;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.pushmsg.PushMessageScheduler;
import com.bralerix.rate.RateManager;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util2.PrefUtils;
import com.kikatech.config.RemoteConfig;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class KeyboardWindowListener implements KeyboardLifecycle {

    /**
     * Remote "world_cup" value seen at the previous onDestroy; it is null before the first one, so
     * that first call never posts a change event.
     */
    private static String lastWorldCupValue = null;

    @Override
    public void init(Context context) { }

    @Override
    public void onCreate() {
        // Loads the suggestion engine for the session locale with a fresh settings reader.
        InputManager.getInstance().getSuggestEngine().loadLocale(KeyboardSession.getInstance().getLocale(), new SettingsReader());
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom, int oldLeft, int oldTop) {
        // A true result from onUpdateSelection allows a suggestion refresh, which is still skipped
        // when the setting check fails, the locale language is Chinese or Korean, or the locale is
        // exactly "vi"; for Korean, only the composing update below runs.
        if (InputManager.getInstance().onUpdateSelection(left, top, right, bottom)) {
            if (KeyboardUiUtil.isSettingEnabled() && !KeyboardUiUtil.isLocaleLanguage(Locale.CHINESE.getLanguage())
                    && !KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage())
                    && !KeyboardUiUtil.isLocaleExact("vi")) {
                InputManager.getInstance().refreshSuggestionsAfterDelete();
            }
        }
        // Korean composing also receives the old selection and the live input connection, whatever
        // the result above was.
        if (KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage())) {
            ComposingManager.getInstance().onUpdateSelection(left, top, right, bottom,
                    oldLeft, oldTop, LatinIME.getInstance().getCurrentInputConnection());
        }
    }

    @Override
    public void onConfigChanged(Configuration config) {
        // Input is finished only when the stored orientation differs from the new one, for example
        // stored portrait (1) and new landscape (2); the default of 0 differs from any defined
        // orientation.
        if (KeyboardSessionState.getInstance().getOrientation() != config.orientation) {
            InputManager.getInstance().finishInput();
        }
    }

    @Override
    public void attachView(View view) {
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        // For any editor whose package differs from the fixed name, the override connection (as
        // set by InputEditorInfoHolder) is dropped, unless the custom emoji popup is shown and
        // still needs it.
        String emojiImePackageName = "com.mittit.coolkeyboard.emoji";
        if (!TextUtils.isEmpty(emojiImePackageName) && !emojiImePackageName.equals(editorInfo.packageName)) {
            if (!KeyboardUiUtil.isCustomEmojiPopupShown()) {
                InputManager.getInstance().getConnection().setOverrideConnection((InputConnection) null);
            }
        }
        InputManager.getInstance().startInput();
        FlashPopManager.getInstance().onStartInput(editorInfo, restarting);
        DrarinoSession.getInstance().startSession(LatinIME.getInstance());
        CustomEmojiManager.getInstance().refresh(AppContext.getContext());
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Gesture settings are pushed into the layout at every input start, so a changed setting
        // applies from the next editor.
        KeyboardLayoutUtils.setGestureInput(settings.isGestureInputOn(), settings.isGesturePreviewTrail());
        // The language notice appears only on a fresh start, not when the same editor restarts
        // input.
        if (!restarting) {
            LanguageNotice.showLanguageNotice();
        }
        if (KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage())) {
            ComposingManager.getInstance().onStartInput();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Any visibility change, shown or hidden, finishes the current input; the flag itself is
        // not used.
        InputManager.getInstance().finishInput();
        if (KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage())) {
            ComposingManager.getInstance().onFinishInput();
        }
    }

    @Override
    public void resumePanels() {

    }

    @Override
    public void pausePanels() {
        // Only the clipboard watcher is disabled here, and resumePanels does not re-enable it.
        ClipboardWatcher.getInstance().setEnabled(false);
    }

    /**
     * A permission counts only when PermissionUtils reports it both granted and declared.
     */
    public boolean hasPermission(String permission) {
        return PermissionUtils.isGranted(AppContext.getContext(), permission)
                && PermissionUtils.isDeclared(AppContext.getContext(), permission);
    }

    private void reportPermissions() {
        long reportTime = PrefUtils.getLong(AppContext.getContext(), "report_premissions_time", 0);
        // Reports run at most once per 24 hours (86,400,000 ms); for example, a report 10 hours
        // ago returns here, and exactly 24 hours also returns because of the <=.
        if (System.currentTimeMillis() - reportTime <= 1000 * 60 * 60 * 24) return;
        // The new time is saved before any check runs, so a failure partway through still waits a
        // full day before the next attempt.
        PrefUtils.putLong(AppContext.getContext(), "report_premissions_time", System.currentTimeMillis());
        if (hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            EventTracker.trackWithSource(AppContext.getContext(), "media_permission", "permission_num", "event", null);
            AnalyticsManager.getInstance().logEventWithFlags("media_permission_permission_num", (Bundle) null, 2);
        }
        if (hasPermission("android.permission.READ_CONTACTS")) {
            EventTracker.trackWithSource(AppContext.getContext(), "contact_permission", "permission_num", "event", null);
            AnalyticsManager.getInstance().logEventWithFlags("contact_permission_permission_num", (Bundle) null, 2);
        }
        // Location is counted only when both fine and coarse permission are held.
        boolean hasLocationPermission = hasPermission("android.permission.ACCESS_FINE_LOCATION")
                && hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        if (hasLocationPermission) {
            TraceLogger.logPermissionEvent(AppContext.getContext(), "loc_permission", "permission_num", "event", null);
            AnalyticsManager.getInstance().logEventWithFlags("loc_permission_permission_num", (Bundle) null, 2);
        }
    }

    @Override
    public void onDestroy() {
        // The unread-sticker update is posted only when reminders are enabled and unread stickers
        // exist.
        if (StickerManager.getInstance().isRemindingEnabled()
                && StickerManager.getInstance().hasUnreadStickers()) {
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_UNREAD_STICKERS_COUNT_UPDATE));
        }

        String worldCupValue = RemoteConfig.getInstance().getString("world_cup", "0");
        // A change event needs a previous non-empty value that differs from the new one; for
        // example, "0" then "1" posts, while the first call, with null, does not.
        if (!TextUtils.isEmpty(KeyboardWindowListener.lastWorldCupValue) &&
                !TextUtils.equals(worldCupValue, KeyboardWindowListener.lastWorldCupValue)) {
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FEATURE_WORLD_CUP_CHANGE));
        }
        // Stored every time, so each call compares against the value read by the call before it.
        KeyboardWindowListener.lastWorldCupValue = worldCupValue;

        Locale locale = KeyboardSession.getInstance().getLocale();
        // The main dictionary is unloaded and the path resolver re-pointed only for a language
        // locale (not emoji, symbol or numeric) whose engine gives false for hasWord("main").
        if (locale != null && !LocaleNames.isEmojiLocale(locale) && !LocaleNames.isSymbolLocale(locale)
                && !LocaleNames.isNumericLocale(locale)
                && !InputManager.getInstance().getSuggestEngine().hasWord("main")) {
            InputManager.getInstance().getSuggestEngine().unloadLocale("main");
            DictionaryPathResolver.getInstance(LatinIME.getInstance()).setLocale(locale);
        }
        // The dictionary server is asked for updates of the languages' dictionaries, hot words
        // included, at most once in 8 hours.
        DictDownloader.getInstance().checkAllDictUpdates();

        EmojiEgg.initEggState();
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_WINDOW_SHOW));
        // The second event follows 500 ms later on the main handler, and nothing cancels it if the
        // window hides in between.
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_WINDOW_CLOTHES_SHOW));
            }
        }, 500);
    }

    @Override
    public void onFinishInput(EditorInfo editorInfo, boolean restarting) {
        if (KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage())) {
            ComposingManager.getInstance().onFinishInput();
        }
    }

    @Override
    public void onReset() {
        // The hide path ends with reportPermissions, which is throttled to once a day.
        EmojiEgg.deactivateEgg();
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_WINDOW_HIDE));
        // The local broadcast is delivered only within this app's process.
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent("EntryBannerAdPresenter.window_hidden"));
        RateManager.getInstance().markKeyboardHasShown(AppContext.getContext());
        // Re-reads the Glide emoji remote switch each time this runs, so remote changes apply from
        // the next load onward.
        GlideEmojiSwitch.getInstance().refresh();
        PushMessageScheduler.getInstance().schedule(AppContext.getContext());
        GiphyAdTagManager.getInstance().uploadAdTags();
        reportPermissions();
    }

    @Override
    public void onPause() {
        // Ends the session that onStartInput started and finishes input before any Korean
        // composing cleanup.
        InputManager.getInstance().finishInput();
        DrarinoSession.getInstance().endSession();
        if (KeyboardUiUtil.isLocaleLanguage(Locale.KOREAN.getLanguage())) {
            ComposingManager.getInstance().onFinishInput();
        }
    }

    @Override
    public void onResume() {
        InputManager.getInstance().closeDictionaries();
        InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The egg state is reset only when ImeUtils reports this input method as not active.
        if (!ImeUtils.isImeActive(AppContext.getContext(), imm)) {
            EmojiEgg.resetEggState();
        }
    }

    @Override
    public void onRelease() {

    }
}
