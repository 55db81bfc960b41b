/*
 * Callback that receives the clicked view and the sticker group it shows.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

import com.bralerix.model.Sticker2;

public interface OnGroupClickListener {
    void onGroupClick(View view, Sticker2.StickerGroup group);
}
