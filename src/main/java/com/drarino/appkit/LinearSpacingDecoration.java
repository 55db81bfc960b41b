/*
 * Adds spacing to RecyclerView items laid out by a LinearLayoutManager. Along the scroll axis the
 * first item gets edgeSpacing before it, later items get spacing before them, and the last item
 * gets edgeSpacing after it. On the cross axis both sides get edgeSpacing. If target view types
 * are given, only items of those types are offset. Other layout managers get no offsets.
 */
package com.drarino.appkit;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int[] targetViewTypes;
    private final int edgeSpacing;
    private final int spacing;

    private final int getStartOffset(int position) {
        // Each gap goes before an item, so two neighbours are separated by spacing once and never
        // twice.
        return position == 0 ? this.edgeSpacing : this.spacing;
    }

    private final int getEndOffset(int position, int itemCount) {
        // Only the last item gets a trailing offset. For example, with 5 items only position 4
        // gets edgeSpacing at the end.
        return position == itemCount - 1?this.edgeSpacing:0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(child, "child");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any other layout manager, or none, leaves outRect as it is, so no offsets are applied.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)(layoutManager instanceof LinearLayoutManager?layoutManager:null);
        if(linearLayoutManager != null) {
            // With no target view types every item gets offsets
            if(this.targetViewTypes.length != 0) {
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
                Intrinsics.checkExpressionValueIsNotNull(viewHolder, "parent.getChildViewHolder(child)");
                // Items whose view type is not listed get no offsets at all, not even edge
                // spacing.
                if(!ArraysKt.contains(this.targetViewTypes, viewHolder.getItemViewType())) {
                    return;
                }
            }

            int index = parent.getChildAdapterPosition(child);
            RecyclerView.Adapter adapter = parent.getAdapter();
            // With no adapter the count is 0, so no bound item is seen as last.
            int itemCount = adapter != null?adapter.getItemCount():0;
            if(linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.left = this.getStartOffset(index);
                outRect.right = this.getEndOffset(index, itemCount);
                outRect.top = this.edgeSpacing;
                outRect.bottom = this.edgeSpacing;
            } else {
                outRect.top = this.getStartOffset(index);
                outRect.bottom = this.getEndOffset(index, itemCount);
                outRect.right = this.edgeSpacing;
                outRect.left = this.edgeSpacing;
            }

        }
    }

    /**
     * If no target types are passed, the empty array makes every item get offsets.
     */
    public LinearSpacingDecoration(int spacing, int edgeSpacing, int... targetViewTypes) {
        super();
        Intrinsics.checkParameterIsNotNull(targetViewTypes, "targetViewTypes");
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.targetViewTypes = targetViewTypes;
    }
}
