package com.bralerix.inputmethod.keyboard.delete.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * What is dragged to the delete target.
 */
public interface DeleteContent {
    /**
     * Creates the dragged view; the caller adds it to the container.
     */
    View createContentView(ViewGroup container);

    /**
     * The drag ended without deleting.
     */
    void hide();

    /**
     * The content was dropped on the target.
     */
    void dismiss();
}
