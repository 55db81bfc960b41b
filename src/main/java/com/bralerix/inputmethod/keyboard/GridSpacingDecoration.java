/*
 * Adds equal spacing between the cells of a GridLayoutManager grid, optionally also around its
 * outer edges. It splits the gap between neighbouring columns into left and right parts, so every
 * column loses the same total width. For spacing 12 and 3 columns without edges, the left/right
 * offsets are 0/8, 4/4 and 8/0: every cell loses 8 pixels and every gap is 12. With edges they are
 * 12/4, 8/8 and 4/12.
 */
package com.bralerix.inputmethod.keyboard;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spacing;

    public GridSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The cast requires the RecyclerView to use a GridLayoutManager.
        int columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        if (position >= 0) {
            int column = position % columns;
            // Spacing is shared between neighbouring columns so every cell keeps the same width
            if (!includeEdge) {
                outRect.left = spacing * column / columns;
                outRect.right = spacing - (column + 1) * spacing / columns;
                // Without edges, only rows after the first get top spacing. With edges, the first
                // row also gets a top margin and every row gets a bottom margin.
                if (position >= columns) {
                    outRect.top = spacing;
                }
            } else {
                outRect.left = spacing - column * spacing / columns;
                outRect.right = (column + 1) * spacing / columns;

                if (position < columns) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            }
        } else {
            // A view with no adapter position, for example one being removed, gets no offsets.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
