/*
 * Base for popups shown through PopupManager, which calls initContent once and then showAt.
 * Subclasses keep their window in popupWindow.
 */
package com.bralerix.popup;

import android.content.Context;
import android.view.View;

public abstract class BasePopup {

    protected DismissablePopupWindow popupWindow;


    protected abstract void initContent(Context context);

    protected abstract void showAt(View anchor);

    /**
     * Dismiss errors are printed and ignored so that unregistering still happens. Clearing the
     * window and leaving PopupManager's list make the next show call initContent again.
     */
    protected void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PopupManager.getInstance().remove(this);
        popupWindow = null;
    }


    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }
}
