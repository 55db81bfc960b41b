package com.bralerix.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Touch handling for screens that cannot tell fingers apart: all touches drive the first
 * pointer's tracker as one finger. A second finger coming down ends the first finger's key and
 * starts the key under the new position; lifting one of two fingers is ignored.
 */
public class LegacyTouchTracker {

    private int lastPointerCount;

    public void onTouchEvent(MotionEvent event) {
        KeyboardView view = KeyboardUiUtil.getKeyboardView();
        if (view == null) {
            return;
        }
        KeyboardLayoutUtils tracker = view.getPointerTracker(0);
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        int index = event.getActionIndex();
        try {
            if (action == MotionEvent.ACTION_POINTER_DOWN && lastPointerCount == 1) {
                dispatch(tracker, event, MotionEvent.ACTION_UP, 0);
                dispatch(tracker, event, MotionEvent.ACTION_DOWN, index);
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                // one of the fingers left; the other keeps the tracker
            } else if (action == MotionEvent.ACTION_MOVE) {
                dispatch(tracker, event, MotionEvent.ACTION_MOVE, pointerCount > 1 ? pointerCount - 1 : 0);
            } else {
                dispatch(tracker, event, action, 0);
            }
        } finally {
            lastPointerCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    ? 0 : (action == MotionEvent.ACTION_POINTER_UP ? pointerCount - 1 : pointerCount);
        }
    }

    /**
     * Sends a one-finger event with the given action at the position of the given pointer.
     */
    private static void dispatch(KeyboardLayoutUtils tracker, MotionEvent source, int action, int index) {
        MotionEvent single = MotionEvent.obtain(source.getDownTime(), source.getEventTime(), action,
                source.getX(index), source.getY(index), source.getMetaState());
        try {
            tracker.processMotionEvent(single);
        } finally {
            single.recycle();
        }
    }
}
