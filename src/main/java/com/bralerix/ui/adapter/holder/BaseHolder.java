package com.bralerix.ui.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the recommendation list's view holders. */
public class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }
}
