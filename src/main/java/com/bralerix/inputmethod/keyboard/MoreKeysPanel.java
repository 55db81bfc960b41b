package com.bralerix.inputmethod.keyboard;

import android.view.View;

/**
 * The panel of a key's alternatives shown on long press. While it is shown, the touches of the
 * pointer that opened it are forwarded to it in its own coordinates.
 */
public interface MoreKeysPanel {

    /**
     * Adds and removes panels in the preview overlay.
     */
    interface PanelListener {
        void showPanel(MoreKeysPanel panel);

        void hidePanel(MoreKeysPanel panel);

        /**
         * Stops the other pointers' tracking while the panel takes the touches.
         */
        void closeAllPreviews(MoreKeysPanel panel);
    }

    /**
     * Shows the panel centered on the point, given in the parent view's coordinates, and sends
     * the chosen key to actionListener.
     */
    void showMoreKeysPanel(View parentView, PanelListener listener, int pointX, int pointY,
                           InputActionListener actionListener);

    void dismissMoreKeysPanel();

    void onDownEvent(int x, int y, int pointerId, long eventTime);

    void onMoveEvent(int x, int y, int pointerId, long eventTime);

    void onUpEvent(int x, int y, int pointerId, long eventTime);

    /**
     * Converts an x of the parent view into the panel's coordinates.
     */
    int translateX(int x);

    int translateY(int y);

    View getContainerView();

    boolean isShowingInParent();

    void removeFromParent();
}
