/*
 * Grid decoration that spaces both between cells and at the outer edges. Top padding is always the
 * full spacing, and bottom padding appears only on the last row.
 */
package com.drarino.appkit;

import java.util.Arrays;

public final class InnerOuterGridSpacingDecoration extends BaseGridSpacingDecoration {

    private final int spacing;

    public InnerOuterGridSpacingDecoration(int spacing, int... targetViewTypes) {
        super(Arrays.copyOf(targetViewTypes, targetViewTypes.length));

        this.spacing = spacing;
    }

    @Override
    public int calculateBottomPadding(boolean isLastRow) {
        return isLastRow ? this.spacing : 0;
    }

    @Override
    public int calculateLeftPadding(int gridColumn, int gridColumnCount) {
        return (int) ((float) spacing * ((float) (gridColumnCount - gridColumn) / gridColumnCount));
    }

    @Override
    public int calculateRightPadding(int gridColumn, int spanSize, int gridColumnCount) {
        // With spacing 12 and 3 single-span columns, left/right are 12/4, 8/8 and 4/12. The outer
        // edges get 12, and each inner gap is 4+8 = 12.
        return (int) ((float) spacing * ((float) (spanSize + gridColumn) / gridColumnCount));
    }

    @Override
    public int calculateTopPadding() {
        return spacing;
    }
}
