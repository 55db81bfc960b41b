package com.bralerix.ui.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the recommendation list's view holders. */
public class BaseHolder extends RecyclerView.ViewHolder {
    /** Marks the item as the one in use; subclasses look it up. */
    public View selectedView;
    /** The ad slot of a card, for holders that have one. */
    public View cardAd;

    public BaseHolder(View itemView) {
        super(itemView);
    }
}
