package com.bralerix.ui;

import android.view.View;

import com.bralerix.model.Sticker2;

/** Actions on a sticker group shown in a sticker detail screen. */
public interface StickerActionListener {

    /** The group's add button was tapped. */
    default void onItemClick(View view, Sticker2.StickerGroup group) {
    }

    /** The group is to be added, after a rewarded ad when adWatch is true. */
    default void onItemAdWatched(View view, Sticker2.StickerGroup group, boolean adWatch) {
    }

    /** The group's add button was tapped (popup screen). */
    default void onGroupClick(View view, Sticker2.StickerGroup group) {
    }

    /** The group was switched on or off. */
    default void onGroupToggle(View view, Sticker2.StickerGroup group, boolean toggleOn) {
    }
}
