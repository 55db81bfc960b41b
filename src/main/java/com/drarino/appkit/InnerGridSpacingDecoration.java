/*
 * Grid decoration that puts spacing only between cells: no top padding, no outer left or right
 * edge, and bottom padding on every row except the last.
 */
package com.drarino.appkit;

import java.util.Arrays;

public final class InnerGridSpacingDecoration extends BaseGridSpacingDecoration {

    private final int spacing;

    public InnerGridSpacingDecoration(int spacing, int... targetViewTypes) {
        // The varargs array is copied, so later changes by the caller do not reach the base class.
        super(Arrays.copyOf(targetViewTypes, targetViewTypes.length));
        this.spacing = spacing;
    }

    @Override
    public int calculateBottomPadding(boolean isLastRow) {
        return !isLastRow ? spacing : 0;
    }

    @Override
    public int calculateLeftPadding(int gridColumn, int gridColumnCount) {
        return (int) ((float) this.spacing * ((float) gridColumn / gridColumnCount));
    }

    @Override
    public int calculateRightPadding(int gridColumn, int spanSize, int gridColumnCount) {
        int gridColumnSize = gridColumnCount - spanSize;
        // With spacing 12 and 3 single-span columns, left/right are 0/8, 4/4 and 8/0, so each gap
        // between neighbours totals 12.
        return (int) ((float) spacing * ((float) (gridColumnSize - gridColumn) / gridColumnCount));
    }

    @Override
    public int calculateTopPadding() {
        return 0;
    }
}
