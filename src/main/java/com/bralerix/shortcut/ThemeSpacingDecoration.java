/*
 * Spaces grid columns so that the outer edges get the full spacing and inner gaps split it in half
 * per side. It computes the column from the adapter position modulo spanCount and writes the
 * child's layout-param margins, leaving outRect untouched.
 */
package com.bralerix.shortcut;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ThemeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int spanCount;

    public ThemeSpacingDecoration(int spanCount, int spacing) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        /* -L-- -M-- -M-- -R-- */
        int leftMargin;
        int rightMargin;

        if (parent == null || view == null) {
            return;
        }
        // For example, position 5 with spanCount 2 gives column 1, the right edge; NO_POSITION
        // (-1) gives -1, which falls to the middle branch.
        int index = parent.getChildAdapterPosition(view) % spanCount;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            return;
        }
        // With spacing 20 and two columns, the left cell gets 20 left and 10 right, and the right
        // cell gets 10 left and 20 right, so the edges and the centre gap are all 20. With
        // spanCount 1, the index is always 0, so this branch applies.
        if (index == 0) {
            leftMargin = spacing;
            rightMargin = leftMargin / 2;
        } else if (index == spanCount - 1) {
            rightMargin = spacing;
            leftMargin = rightMargin / 2;
        } else {
            leftMargin = spacing / 2;
            rightMargin = spacing / 2;
        }
        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;
        // Each cell gets the full spacing above it, including cells in the first row.
        lp.topMargin = spacing;
    }
}
