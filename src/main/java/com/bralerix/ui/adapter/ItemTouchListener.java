/*
 * Contract for touch-driven list edits: dismissing at a position, selecting a holder, moving
 * between positions, and flags enabling long-press drag and swipe.
 */
package com.bralerix.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchListener {
    void onItemDismiss(int position);
    boolean onItemSelected(RecyclerView.ViewHolder viewHolder);
    boolean onItemMove(RecyclerView.ViewHolder srcHolder, int srcPosition, int targetPosition);
    boolean isLongPressDragEnabled();
    boolean isItemViewSwipeEnabled();
}
