/*
 * Configuration contract for a bottom-sheet window view: back-press close and collapse flags with
 * getters and setters, a Material BottomSheetCallback, the initial sheet state, the peek height,
 * and deprecated color setters.
 */
package com.drarino.appkit;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public interface IEmWindowView {

    boolean getBackPressShouldClose();

    boolean getBackPressShouldCollapse();

    void setBackPressShouldClose(boolean shouldClose);

    void setBackPressShouldCollapse(boolean shouldCollapse);

    void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback params);

    @Deprecated
    void setCancelTextColor(Integer color);

    void setInitialBottomSheetState(int gravity);

    void setPeekHeight(int peekHeight);

    @Deprecated
    void setSearchBarBackgroundColor(Integer color);

    @Deprecated
    void setTextColor(Integer color);

}
