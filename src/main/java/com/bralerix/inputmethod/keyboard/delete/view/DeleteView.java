package com.bralerix.inputmethod.keyboard.delete.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * A drag-to-delete surface shown over the keyboard.
 */
public interface DeleteView {
    void setListener(DeleteListener listener);

    /**
     * Creates the surface's view for the container; the caller adds it.
     */
    View getView(ViewGroup container);

    void show(ViewGroup container, DeleteContent content);

    /**
     * The listener that moves the content with the finger.
     */
    View.OnTouchListener getTouchListener();
}
