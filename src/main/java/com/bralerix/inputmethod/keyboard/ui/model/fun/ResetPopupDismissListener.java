/*
 * Resets the shared popup state on dismissal so the maker popup can be shown again.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.widget.PopupWindow;

final class ResetPopupDismissListener implements PopupWindow.OnDismissListener {
    @Override
    public void onDismiss() {
        StickerModel.mIsShowMaker = true;
        StickerModel.mStickerPopupTips = null;
    }
}
