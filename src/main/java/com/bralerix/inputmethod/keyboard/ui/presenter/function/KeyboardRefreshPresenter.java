/*
 * Shows a keyboard entry only while the voice key is enabled and re-checks this on each
 * KEYBOARD_REFRESH event; a click attaches the keyboard session to the LatinIME instance.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.view.View;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.voice.VoiceKeyGate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyboardRefreshPresenter extends FunctionEntryPresenter {

    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardSession.getInstance().attach(LatinIME.getInstance());
        }
    };

    /**
     * GONE rather than INVISIBLE, so a hidden entry takes no space.
     */
    private void refreshVisibility() {
        if (VoiceKeyGate.isVoiceKeyEnabled()) {
            viewHelper.setVisibility(View.VISIBLE);
        } else {
            viewHelper.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRefresh() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers with EventBus without a check, so each bind needs an onRefresh before the next
     * bind; EventBus rejects a second registration of the same subscriber.
     */
    @Override
    public void bind(EntryModel item) {
        viewHelper.setOnClick(settingsClickListener);
        refreshVisibility();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.KEYBOARD_REFRESH) {
            refreshVisibility();
        }
    }
}
