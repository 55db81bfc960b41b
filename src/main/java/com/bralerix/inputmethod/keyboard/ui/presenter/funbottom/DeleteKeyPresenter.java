/*
 * Turns the fun-bar image into a hold-to-repeat key. Each press sends action code 1 through the
 * keyboard view's action listener, and more follow while the finger stays down.
 * RepeatTouchListener reads its start delay and repeat interval from integer resources. Each
 * ACTION_DOWN replaces any running RepeatThread, and ACTION_UP or ACTION_CANCEL cancels it through
 * a volatile flag that the worker loop polls. The worker sends nothing when the focused editor
 * belongs to this app's own package, and it gives up after about 30 seconds of polling.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funbottom;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.InputActionListener;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.util2.LogUtil;

public class DeleteKeyPresenter extends FunBottomPresenter {

    @Override
    public void bind(FunModel model) {
        LogUtil.log("xthkb", "DeleteKeyPresenter bind()");

        // Does not call super.bind, so the image gets no click listener and onClick stays unused;
        // all input comes through the touch listener.
        View doImage = viewHelper.select(R.id.fun_bottom_image).getView();
        RepeatTouchListener listener = new RepeatTouchListener(doImage.getContext());
        listener.setActionListener(KeyboardUiUtil.getKeyboardView().getActionListener());
        doImage.setOnTouchListener(listener);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sends one onAction(1) right away on ACTION_DOWN. A background thread then repeats it
     * until ACTION_UP or ACTION_CANCEL.
     */
    private static class RepeatTouchListener implements View.OnTouchListener {
        /**
         * Starts as EMPTY so repeatKey never has to null-check, and setActionListener ignores null
         * so it can never become null.
         */
        private InputActionListener listener = InputActionListener.EMPTY;

        private final long startTimeoutMs;
        private final long repeatIntervalMs;
        private RepeatThread repeatThread;

        private class RepeatThread extends Thread {
            /**
             * Volatile because cancel runs on the UI thread while the flag is read in the worker's
             * loop.
             */
            public volatile boolean cancelled = false;

            public void cancel() {
                cancelled = true;
            }

            @Override
            public void run() {
                EditorInfo ei = InputEditorInfoHolder.getInstance().getCurrentEditorInfo();
                Context ctx = AppContext.getContext();
                if (ei != null && ctx != null && ei.packageName != null
                        && ei.packageName.equals(ctx.getPackageName())) {
                    return; // 如果在自己的App里，不发重复消息
                }
                // repeat for at most 30 seconds
                for (int t = 0; t < 30000 && !cancelled; t += repeatIntervalMs) {
                    // t grows by one interval per pass. With a start timeout of 400 and an
                    // interval of 50, t=400 does not fire because the test is strict, so the first
                    // repeat comes at t=450 after nine sleeps.
                    if (t > startTimeoutMs) {
                        repeatKey();
                    }
                    try {
                        // An interrupt is only logged and the loop goes on; the cancelled flag and
                        // the 30000 limit are the only exits.
                        Thread.sleep(repeatIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public RepeatTouchListener(Context ctx) {
            Resources res = ctx.getResources();
            startTimeoutMs = res.getInteger(R.integer.config_key_repeat_start_timeout);
            repeatIntervalMs = res.getInteger(R.integer.config_key_repeat_interval);
        }

        /**
         * Shares the instance lock with stopRepeat, so replacing the thread and clearing the field
         * cannot interleave.
         */
        private synchronized void startRepeat() {
            if (repeatThread != null) {
                stopRepeat();
            }
            // A fresh thread is needed for each press because a Thread can only be started once.
            repeatThread = new RepeatThread();
            repeatThread.start();
        }

        private synchronized void stopRepeat() {
            // Only sets the flag; the worker stops at its next loop check, which can be up to one
            // interval later.
            repeatThread.cancel();
            repeatThread = null;
        }

        public void repeatKey() {
            listener.onAction(1);
        }

        public void setActionListener(InputActionListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The first action goes out synchronously so a single tap deletes without
                    // waiting for the start timeout.
                    repeatKey();
                    startRepeat();
                    // Consuming DOWN makes the view deliver the later UP or CANCEL to this
                    // listener; other actions return false.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopRepeat();
                    return true;
            }
            return false;
        }
    }
}
