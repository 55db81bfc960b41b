/*
 * Drives the voice entry: a tap outside try mode logs and starts voice input through the keyboard
 * session, and the entry is shown only while VoiceKeyGate enables the voice key. Visibility is set
 * in bind and checked again on each KEYBOARD_REFRESH event received between bind and onRefresh.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.view.View;

import com.analytics.core.Analytics;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.voice.VoiceKeyGate;
import com.bralerix.manager.ThemePackageManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoicePresenter extends FunctionEntryPresenter {

    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Test keyboard
            if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
                return;
            }
            Analytics.getInstance().track("click", "kb_tb_voice");
            // 6 is this entry's index for KeyboardStats.
            KeyboardStats.getInstance().onTopEntryAction(6);
            KeyboardSession.getInstance().startVoice(LatinIME.getInstance());
        }
    };

    private void updateVoiceVisibility() {
        if (VoiceKeyGate.isVoiceKeyEnabled()) {
            viewHelper.setVisibility(View.VISIBLE);
        } else {
            viewHelper.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClick(voiceClickListener);
        updateVoiceVisibility();
        // Each bind needs an onRefresh before the next bind, since EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRefresh() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        switch (event.type) {
            // The paste tip's close button is one sender of this event; every other event type is
            // ignored.
            case KEYBOARD_REFRESH:
                updateVoiceVisibility();
                break;
        }
    }
}
