/*
 * Lets a view react when a sticker group's add button is tapped.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

import com.bralerix.model.Sticker2;

public interface StickerGroupClickListener {
    void onAddClick(View v, Sticker2.StickerGroup group);
}
