/*
 * Registers the keyboard's broadcast receivers and its EventBus subscriber, and reacts to their
 * events by calling into LatinIME, the settings service and the suggestion engine.
 * registerReceivers must run before unregisterReceivers, because it creates packInstallReceiver
 * and subscribes this object. Local receivers go through LocalBroadcastManager; the others are
 * registered on the given context, but they are unregistered on the LatinIME instance.
 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that context did not
 * register, so the context passed in must be that LatinIME instance.
 */
package com.bralerix.inputmethod.keyboard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.inputmethod.core.dictionary.DictionaryLoadInfo;
import com.android.inputmethod.core.dictionary.internal.DictionaryPackInstallBroadcastReceiver;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestionEngine;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有键盘相关的事件都注册到这个类上
 * 主要包括一些键盘切换的广播和事件分发的事件等
 */
public class KeyboardEventRegistrar {

    /**
     * Created in registerReceivers and null before that call.
     */
    private BroadcastReceiver packInstallReceiver;

    // 针对键盘切换、更新等操作
    private BroadcastReceiver keyboardActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            // These action strings must match, letter for letter, the filter built in
            // registerReceivers and the strings senders use.
            if ("action_hide_keybaord".equals(action)) {
                LatinIME latinIME = LatinIME.getInstance();
                // Flags of 0 and no result receiver, so the caller gets no report of whether the
                // keyboard was hidden.
                latinIME.getInputMethodImpl().hideSoftInput(0, null);
            } else if ("action_refresh_keyboard".equals(action)) {
                // The refresh runs only when LatinIME has resources; otherwise the broadcast is
                // dropped.
                if(LatinIME.getInstance().getResources()!=null){
                    KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
                    settings.setDefaultFlag(false);
                    // The stored orientation is reset before onConfigurationChanged is called, and
                    // the input view is rebuilt after it; that order is kept here.
                    KeyboardSessionState.getInstance().setOrientation(Configuration.ORIENTATION_UNDEFINED);
                    LatinIME.getInstance().onConfigurationChanged(LatinIME.getInstance().getResources().getConfiguration());
                    // The framework rebuilds the input view only when the configuration really
                    // differs, so the panels torn down above are rebuilt with the new theme here.
                    LatinIME ime = LatinIME.getInstance();
                    ime.setInputView(ime.onCreateInputView());
                    // The view is restarted only while it is shown. It reuses the current
                    // EditorInfo with restarting set to true.
                    if (KeyboardSessionState.getInstance().isInputViewShown()) {
                        ime.onStartInputView(ime.getCurrentInputEditorInfo(), true);
                    }
                }
            } else if ("action_refresh_hot_word".equals(action)) {
                // Unloads the suggestion engine's "hot" locale.
                InputManager.getInstance().getSuggestEngine().unloadLocale("hot");
            }
        }
    };

    // 网络等其他系统状态发生变化的广播
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is handled by exactly one branch; other actions are ignored.
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                KeyboardSession.getInstance().onNetworkStateChanged(intent);
            } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                SuggestionEngine.getInstance().onRingerModeChanged();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LatinIME.getInstance().onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                LatinIME.getInstance().onUserPresent();
            }
        }
    };

    private BroadcastReceiver rdActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    // 更新待输入的文本
    private BroadcastReceiver pendingInputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_PENDING_INPUT_TEXT".equals(action)) {
                // getStringExtra gives null when the extra is missing, and that null is passed on
                // as it is.
                String text = intent.getStringExtra("PENDING_INPUT_TEXT");
                LatinIME.getInstance().updatePendingInputText(text);
            }
        }
    };

    public void unregisterReceivers() {
        // LocalBroadcastManager.getInstance keys its instance on the application context, so this
        // is the same manager that registerReceivers used.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LatinIME.getInstance());
        manager.unregisterReceiver(keyboardActionReceiver);
        manager.unregisterReceiver(rdActionReceiver);
        // packInstallReceiver was registered with two filters; a single unregisterReceiver call
        // removes both.
        LatinIME.getInstance().unregisterReceiver(packInstallReceiver);
        LatinIME.getInstance().unregisterReceiver(connectivityReceiver);
        LatinIME.getInstance().unregisterReceiver(pendingInputReceiver);
        EventBus.getDefault().unregister(this);
    }

    public void registerReceivers(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);

        // All three local actions share one filter and one receiver, which tells them apart by
        // action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_hide_keybaord");
        intentFilter.addAction("action_refresh_keyboard");
        intentFilter.addAction("action_refresh_hot_word");
        manager.registerReceiver(keyboardActionReceiver, intentFilter);

        IntentFilter rdFilterAction = new IntentFilter("rd_action");
        manager.registerReceiver(rdActionReceiver, rdFilterAction);

        packInstallReceiver = new DictionaryPackInstallBroadcastReceiver();
        IntentFilter filterPack = new IntentFilter();
        filterPack.addAction(Intent.ACTION_PACKAGE_ADDED);
        filterPack.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: URI, so the filter needs this scheme
        // to match them.
        filterPack.addDataScheme("package");
        context.registerReceiver(packInstallReceiver, filterPack);

        // A second filter without a data scheme is needed because a filter with a scheme does not
        // match intents that carry no data, as these two custom actions do.
        IntentFilter filterNewDict = new IntentFilter();
        filterNewDict.addAction("com.example.coolkeyboard.emoji.dictionarypack.aosp.newdict");
        filterNewDict.addAction("com.example.coolkeyboard.emoji.dictionarypack.aosp.newfeaturedict");
        context.registerReceiver(packInstallReceiver, filterNewDict);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        connectivityFilter.addAction(Intent.ACTION_SCREEN_OFF);
        connectivityFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(connectivityReceiver, connectivityFilter);
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) on and keeps broadcasts from other
        // apps from reaching this receiver; older versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(pendingInputReceiver,
                    new IntentFilter("ACTION_UPDATE_PENDING_INPUT_TEXT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(pendingInputReceiver,
                    new IntentFilter("ACTION_UPDATE_PENDING_INPUT_TEXT"));
        }
        // EventBus delivers KeyboardEvent posts to onMessageEvent from this point until
        // unregisterReceivers.
        EventBus.getDefault().register(this);
    }

    // 字典更新以后需要通知键盘刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        // The type check and the instanceof test together make the cast below safe; any other
        // event is ignored.
        if (event.type == KeyboardEvent.EventType.DICTIONARY_AVAILABLE
                && event.payload instanceof DictionaryLoadInfo) {
            DictionaryLoadInfo dictionary = (DictionaryLoadInfo) event.payload;
            // "main" passes the dictionary data to the layout utilities; "navigation" and
            // "app_search" refresh the navigation state for the current editor; other types do
            // nothing.
            if ("main".equals(dictionary.type)) {
                KeyboardLayoutUtils.onMainDictionaryAvailable(dictionary.data);
            } else if ("navigation".equals(dictionary.type) || "app_search".equals(dictionary.type)) {
                NavigationState.getInstance().updateEditorState(LatinIME.getInstance().getCurrentInputEditorInfo());
            }
        }
    }
}
