/*
 * PopupWindow that calls an optional listener before it closes. It also skips showing when the
 * parent view is missing or not attached to a window.
 */
package com.bralerix.popup;

import android.view.View;
import android.widget.PopupWindow;

public class DismissablePopupWindow extends PopupWindow {

    private DismissListener dismissListener;

    public DismissablePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void dismiss() {
        // The listener runs before the base dismissal, so it still sees the window as open.
        if (null != dismissListener) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A view with no window token cannot host a popup. In that case the call returns silently
        // instead of showing.
        if (parent == null || null == parent.getWindowToken()) return;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Listener to dismiss event
     */
    public interface DismissListener {

        void onDismiss();

    }
}
