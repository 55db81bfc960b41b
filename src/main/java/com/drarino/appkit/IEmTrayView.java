package com.drarino.appkit;

/** The tray of contents matching the typed text. */
public interface IEmTrayView {

    void showTray();

    void hideTray();

    boolean isTrayActive();

    void setOnContentSelectedListener(EmOnContentSelectedListener listener);

    @Deprecated
    void setSeparatorLineColor(int color);
}
