package com.bralerix.inputmethod.keyboard.pop;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Keyboard popup view interface.
 * Show or dismiss pop directly through {@link #show(ViewGroup, PopData)}
 * and {@link #dismiss(android.os.Bundle)}
 */
public interface KeyboardPop {

    /**
     * Show the pop window.
     * @param parent the container view to attach this keyboard pop view.
     * @param data the data this pop window is associated with.
     */
    void show(ViewGroup parent, PopData data);

    /**
     * Drives the manager's isAnyPopShowing and isPopShowing.
     */
    boolean isShowing();

    /**
     * Called by KeyboardPopBase before the content view is attached, so bound views are filled in
     * before they are seen.
     */
    void setData(PopData data);

    /**
     * KeyboardPopManager attaches overlay pops to the pop container and all others to the float
     * container.
     */
    boolean isOverlay();

    boolean isCancelable();

    boolean isInteractive();


    /**
     * dismiss the pop window.
     * @param bundle the data associated with this pop window.
     */
    void dismiss(Bundle bundle);

    void onRefresh();

    void onConfigurationChanged(Configuration newConfig);

    boolean isModal();

}
