package com.bralerix.ui;

import android.view.View;

/** Clicks on the items of an emoji list; position is the emoji's index. */
public interface EmojiItemListener {

    void onItemClick(View itemView, int position);

    void onItemLongClick(View itemView, int position);

    /** The item's action button was tapped. */
    default void onActionClick(View actionView, int position) {
    }
}
