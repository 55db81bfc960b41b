/*
 * Closes the shared sticker popup on any click through StickerModel.dismissPopup.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        StickerModel.dismissPopup();
    }
}
