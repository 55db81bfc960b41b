package com.bralerix.menu.view.pop;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A menu popup shown over the menu grid. Its view carries the handler as tag, so the menu can
 * reset every open popup.
 */
public interface PopItemHandler {

    boolean isShowing();

    /**
     * Shows the popup in the container under the given title; anchorId becomes the id of the
     * popup's view.
     */
    void show(Context context, ViewGroup container, int anchorId, String title);

    void dismiss(ViewGroup container);

    /**
     * Closes the popup when the menu goes back or is dismissed.
     */
    void reset(PopViewGroup container);
}
