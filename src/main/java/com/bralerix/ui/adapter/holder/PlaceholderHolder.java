/*
 * A bare view holder that keeps only the given view and binds nothing.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
