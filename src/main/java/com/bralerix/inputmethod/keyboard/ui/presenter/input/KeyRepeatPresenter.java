/*
 * Times key press, repeat and long-press behaviour for keyboard pointer trackers by posting
 * delayed messages to one Handler. Pointer trackers call the schedule and cancel methods. Each
 * message carries its tracker in msg.obj, and handleMessage calls back into that tracker or, for
 * long-press checks, into handleKeyAction, which turns the long press into input or EventBus
 * events. Both delays are read from the keyboard view's styled attributes in onUpdate, so before
 * onUpdate they are 0 and the periodic tick stays off. onRefresh drops every pending message and
 * unregisters from EventBus, undoing the registration done in onUpdate.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.keyboard.res.KeyboardViewAttrs;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.GestureTracker;
import com.bralerix.inputmethod.keyboard.InputActionListener;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyRepeatPresenter extends Presenter implements KeyboardLayoutUtils.PointerTrackerListener {

    /**
     * Message kinds: 0 clears the keyboard's pressed flag, 1 repeats a key, 2 runs handleKeyAction
     * for a long press, and 4 fires a timer tick that reschedules itself. Removing messages by
     * kind relies on these values being distinct.
     */
    private static final int MSG_REPEAT_KEY = 0;
    private static final int MSG_REPEATER = 1;
    private static final int MSG_LONGPRESS_CHECK_KEY = 2;
    private static final int MSG_LONGPRESS_KEY = 4;

    /**
     * Key repeat delay.
     */
    private int repeatDelay;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this presenter, and every callback below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_REPEAT_KEY messages are obtained without an object, so pt is null for that kind;
            // only the other kinds use it.
            KeyboardLayoutUtils pt = (KeyboardLayoutUtils) msg.obj;
            switch (msg.what) {
                case MSG_REPEAT_KEY:
                    keyboardView.getKeyboard().setKeyPressed(false);
                    break;
                case MSG_REPEATER:
                    // arg1 carries the key code and arg2 the repeat count, as packed by
                    // scheduleRepeatMessage.
                    pt.onRepeatKey(msg.arg1, msg.arg2);
                    break;
                case MSG_LONGPRESS_CHECK_KEY:
                    handleKeyAction(pt);
                    break;
                case MSG_LONGPRESS_KEY:
                    final long eventTime = SystemClock.uptimeMillis();
                    pt.onTimerTick(eventTime);
                    // Re-arming after each tick makes this a periodic timer every repeatDelay ms
                    // for the tracker, until cancelLongPress or cancelLongPressChecks removes it.
                    scheduleLongPressCheck(pt);
                    break;
                default:
                    break;
            }
        }
    };
    private int longPressDelay;
    private KeyboardView keyboardView;

    /**
     * Performs the long-press action for the tracker's current key once MSG_LONGPRESS_CHECK_KEY
     * fires. A key with exactly one more-key sends that code as a full press (sendKey, sendCode,
     * onKeyRelease) and returns early. Otherwise, special codes map to an input code or a move
     * direction, and the method ends by posting KEYBOARD_SHOW_MORE with the tracker.
     */
    private void handleKeyAction(KeyboardLayoutUtils pt) {
        Key key = pt.getKey();
        if (key == null) {
            return;
        }
        int primaryCode = key.getCode();
        InputActionListener mListener = keyboardView.getActionListener();
        if (key.hasSingleMoreKey()) {
            final int code = key.getMoreKeys()[0].code;
            final int dx = 0;
            pt.markLongPressHandled();
            mListener.sendKey(code, key, dx, true);
            mListener.sendCode(code, -1, -1, false);
            mListener.onKeyRelease(code, false);
            return;
        }

        // Code -10 becomes a full press of -6. This branch does not return, so the checks below
        // and the KEYBOARD_SHOW_MORE post still run.
        if (primaryCode == -10) {
            pt.markLongPressHandled();
            mListener.sendKey(-6, key, 0, true);
            mListener.sendCode(-6, -1, -1, false);
            mListener.onKeyRelease(-6, false);
        }

        // Space (32) posts a code-input event for -7 only when KeyboardStats allows the top entry.
        if (primaryCode == 32) {
            if (KeyboardStats.getInstance().shouldShowTopEntry()) {
                KeyboardEvent.EventPayload eventPayload = new KeyboardEvent.EventPayload(-7, null, -1,
                        -1, false);
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_CODE_INPUT, eventPayload));
            }
        } else if (primaryCode == -21) {
            // Codes -21 to -24 post KEYBOARD_MOVE_TASK with top, bottom, left and right
            // respectively; TouchPresenter stores that direction in its GestureTracker.
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_MOVE_TASK, GestureTracker.Direction.top));
        } else if (primaryCode == -22) {
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_MOVE_TASK,
                    GestureTracker.Direction.bottom));
        } else if (primaryCode == -23) {
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_MOVE_TASK, GestureTracker.Direction.left));
        } else if (primaryCode == -24) {
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_MOVE_TASK,
                    GestureTracker.Direction.right));
        }
        // Reached for every key except one with a single more-key, including space and the move
        // codes.
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_SHOW_MORE, pt));
    }

    /**
     * Key press handler, keeping the keyboard's pressed state set for a delay
     * after keys other than space and enter.
     */
    @Override
    public void onKeyPressed(Key mKey) {
        if (mKey.isModifier()) {
            return;
        }

        if (mKey.isSpacer()) {
            return;
        }

        // Any earlier pending clear is dropped and the flag reset, so rapid presses restart the
        // window instead of letting an older message clear the flag early.
        handler.removeMessages(MSG_REPEAT_KEY);
        keyboardView.getKeyboard().setKeyPressed(false);
        final int primaryCode = mKey.getCode();
        // For codes other than 32 and 10, the flag stays true for longPressDelay ms until
        // MSG_REPEAT_KEY clears it, and hasPendingRepeat reports true during that window. With
        // longPressDelay 0 the clear is queued at once.
        if (primaryCode != 32 && primaryCode != 10) {
            final Message msg = handler.obtainMessage(MSG_REPEAT_KEY);
            handler.sendMessageDelayed(msg, longPressDelay);
            keyboardView.getKeyboard().setKeyPressed(true);
        }
    }

    @Override
    public void scheduleLongPressCheck(KeyboardLayoutUtils pt) {
        // A non-positive repeatDelay disables the tick timer. Removing the tracker's earlier
        // message first keeps at most one pending tick per tracker.
        if (repeatDelay <= 0) {
            return;
        }
        handler.removeMessages(MSG_LONGPRESS_KEY, pt);
        final Message msg = handler.obtainMessage(MSG_LONGPRESS_KEY, pt);
        handler.sendMessageDelayed(msg, repeatDelay);
    }

    @Override
    public void scheduleKeyHandling(KeyboardLayoutUtils pt, int delay) {
        // Cancels long-press checks for all trackers, not only pt, before looking at delay, so a
        // delay of 0 or less acts as a plain cancel.
        cancelKeyHandling();
        if (delay <= 0) {
            return;
        }
        final Message msg = handler.obtainMessage(MSG_LONGPRESS_CHECK_KEY, pt);
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void scheduleRepeatMessage(KeyboardLayoutUtils pt, int repeatCount, int delay) {
        Key key = pt.getKey();
        // Only a zero delay is skipped. The key code is captured here, so the repeat uses the code
        // of the key held when it was scheduled.
        if (key == null || delay == 0) {
            return;
        }
        final Message msg = handler.obtainMessage(MSG_REPEATER, key.getCode(), repeatCount, pt);
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    protected void onUpdate(Object o) {
        keyboardView = (KeyboardView) view;
        AttributeSet attrs = (AttributeSet) o;

        TypedArray keyboardAttr = view.getContext().obtainStyledAttributes(
                attrs, KeyboardViewAttrs.Styleable.MainKeyboardView, R.attr.mainKeyboardViewStyle, R.style.MainKeyboardView);

        // Both delays default to 0 when the attribute is absent, which disables the tick timer in
        // scheduleLongPressCheck.
        longPressDelay = keyboardAttr.getInt(34, 0);
        repeatDelay = keyboardAttr.getInt(19, 0);
        keyboardAttr.recycle();
        // Pairs with the unregister in onRefresh, so onRefresh has to run before onUpdate is
        // called again.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean hasPendingRepeat() {
        // True while the pressed-flag window opened by onKeyPressed is still running.
        return handler.hasMessages(MSG_REPEAT_KEY);
    }

    @Override
    public void cancelKeyHandling() {
        handler.removeMessages(MSG_LONGPRESS_CHECK_KEY);
    }

    @Override
    public void cancelLongPress(KeyboardLayoutUtils pt) {
        handler.removeMessages(MSG_LONGPRESS_KEY, pt);
    }

    @Override
    public void cancelRepeats() {
        // Both removals ignore the tracker, so repeats and pending long-press checks stop for
        // every pointer.
        handler.removeMessages(MSG_REPEATER);
        handler.removeMessages(MSG_LONGPRESS_CHECK_KEY);
    }

    @Override
    public void cancelLongPressChecks() {
        // Unlike cancelLongPress, this removes tick messages for all trackers.
        handler.removeMessages(MSG_LONGPRESS_KEY);
    }

    @Override
    protected void onRefresh() {
        // A null token removes every pending message and callback of every kind.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        // TouchPresenter posts KEYBOARD_RM_REPEAT_KEY when a legacy-tracked event has more than
        // one pointer.
        if (event.type == KeyboardEvent.EventType.KEYBOARD_RM_REPEAT_KEY) {
            handler.removeMessages(MSG_REPEATER);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_RM_LONG_PRESS) {
            handler.removeMessages(MSG_LONGPRESS_CHECK_KEY);
        }
    }
}
