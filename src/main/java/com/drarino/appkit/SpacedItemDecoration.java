package com.drarino.appkit;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * {@link RecyclerView.ItemDecoration} implementation that allows setting space between items. Target view types
 * parameter can be used to restrict decoration to certain view types.
 *
 * @param spacing         space between items that this decoration adds
 * @param targetViewTypes view types this decoration affects. If not specified, decoration is applied to all items.
 * @see RecyclerView.ViewHolder#getItemViewType
 */
public final class SpacedItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int[] targetViewTypes;

    public SpacedItemDecoration(int spacing, int... targetViewTypes) {
        Intrinsics.checkParameterIsNotNull(targetViewTypes, "targetViewTypes");
        this.spacing = spacing;
        this.targetViewTypes = targetViewTypes;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        // An empty targetViewTypes means every item is decorated. Otherwise items of other view
        // types return early with outRect left as given.
        if (this.targetViewTypes.length != 0) {
            int[] viewTypes = this.targetViewTypes;
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            Intrinsics.checkExpressionValueIsNotNull(viewHolder, "parent.getChildViewHolder(view)");
            if (!ArraysKt.contains(viewTypes, viewHolder.getItemViewType())) {
                return;
            }
        }
        // The same spacing goes on all four sides, so two neighbouring items end up 2 × spacing
        // apart. For example, spacing 8 gives 16 between items and 8 at the list edges.
        outRect.top = this.spacing;
        outRect.bottom = this.spacing;
        outRect.left = this.spacing;
        outRect.right = this.spacing;
    }
}
