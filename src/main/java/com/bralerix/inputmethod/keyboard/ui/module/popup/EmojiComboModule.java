/*
 * Shows a popup sized to the display that plays emoji combo animations, one per combo-send
 * keyboard event received from the event bus. Events that arrive before the combo view reports it
 * is shown are only counted; a background thread waits for that report and then posts one task to
 * the view that adds all counted combos. applyIntent must follow createView, since the worker uses
 * comboView, and onDestroy unregisters from the bus, interrupts the worker and releases the view.
 * The popup dismisses itself once the view reports it has gone idle.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.EmojiComboView;
import com.bralerix.util2.NetworkUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmojiComboModule extends Module implements EmojiComboView.ComboStatusListener {
    public static final String TAG = "a";
    private View popupView;
    private EmojiComboView comboView;
    private Context context;

    /**
     * Volatile because the worker thread reads it in a loop while it is set from outside that
     * thread; without it the loop might never see the change.
     */
    private volatile boolean ready;
    private Thread worker;
    /**
     * Combos received before the view is ready; reset to zero by startWorker and again after they
     * are replayed.
     */
    private int pendingCombo;

    @Override
    public View createView(ViewGroup parent) {
        popupView = View.inflate(parent.getContext(), R.layout.layout_pop_emoji_combo, null);
        comboView = (EmojiComboView) popupView.findViewById(R.id.layout_pop_emoji_combo_view);
        comboView.setStatusListener(this);
        return popupView;
    }

    @Override
    public void applyIntent(Intent data) {
        context = AppContext.getContext();
        startWorker();
        // Registering after startWorker means ready and pendingCombo are already reset before any
        // event can be counted.
        EventBus.getDefault().register(this);
    }

    // Waits until the combo view is shown, then replays the combos received before that.
    private void startWorker() {
        ready = false;
        pendingCombo = 0;
        // Spins until onComboShown sets ready, or onDestroy interrupts it. The combos counted so
        // far are then added on the main thread, where the events count them.
        worker = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!ready) {
                    if (isInterrupted()) {
                        return;
                    }
                }
                comboView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: three events before the view is shown leave pendingCombo at 3,
                        // so addCombo runs three times and the count goes back to 0.
                        for (int i = 0; i < pendingCombo; i++) {
                            comboView.addCombo();
                        }
                        pendingCombo = 0;
                    }
                });
            }
        };
        worker.start();
    }

    @Override
    public boolean isShown() {
        return popupView.isShown();
    }

    @Override
    public void onShow() {
        resizeView();
    }

    private void resizeView() {
        // The cast requires the popup's parent to be a RelativeLayout; both dimensions are set to
        // the display size.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
        int w = NetworkUtils2.getDisplayWidth(context);
        int h = NetworkUtils2.getDisplayHeight(context);
        lp.width = w;
        lp.height = h;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Ends the spin loop if the view was never shown; once the loop has exited, this has no
        // effect.
        worker.interrupt();
        comboView.release();
    }

    @Override
    public void onComboShown() {
        ready = true;
    }

    @Override
    public void onComboQueueEmpty() {

    }

    @Override
    public void onComboIdle() {
        KeyboardUiUtil.dismissModule(ModuleType.POPUP_EMOJI_COMBO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.FUN_SEND_EMOJI_COMBO) {
            // Runs on the main thread (ThreadMode.MAIN): before ready it only counts, afterwards
            // each event adds a combo directly.
            if (!ready) {
                pendingCombo++;
            } else {
                comboView.addCombo();
            }
        }
    }
}
