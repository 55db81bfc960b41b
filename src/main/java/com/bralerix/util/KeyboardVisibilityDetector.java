/*
 * Reports soft keyboard show and hide events. On every global layout of the root view it compares
 * a fixed screen height with the window's visible frame. The constructor registers the detector
 * with the view tree observer right away. onGlobalLayout keeps a visible flag, so registered
 * listeners hear only changes between the two states.
 */
package com.bralerix.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {

        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }

    /**
     * screenHeight must be in pixels, the same unit as the visible frame it is compared against.
     */
    public KeyboardVisibilityDetector(View rootView, int screenHeight) {
        this.rootView = rootView;
        this.screenHeight = screenHeight;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        // Example: 1920 - 1200 = 720, which is above the threshold, so the keyboard counts as shown.
        int heightDiff = screenHeight - r.height();
        // 100 dp scaled to pixels; at a density of 2.625 that is 262.5, rounded to 263.
        int thresholdPx = Math.round(SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD
                * rootView.getResources().getDisplayMetrics().density);

        // Listeners are notified only on transitions. A heightDiff exactly at the threshold matches neither
        // branch and keeps the current state.
        if (!keyboardVisible && heightDiff > thresholdPx) {
            keyboardVisible = true;
            notifyKeyboardShown(heightDiff);

        } else if (keyboardVisible && heightDiff < thresholdPx) {
            keyboardVisible = false;
            notifyKeyboardHidden();
        }
    }

    private void notifyKeyboardShown(int heightDiff) {
        for (KeyboardListener listener : listeners) {
            // Null entries, which addListener does not reject, are skipped.
            if (listener != null) {
                listener.onKeyboardShown(heightDiff);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private static final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;

    private final View rootView;
    private final int screenHeight;
    /**
     * Starts false, so a keyboard already up at the first layout is reported as shown.
     */
    private boolean keyboardVisible;
    private final List<KeyboardListener> listeners = new LinkedList<>();

}
