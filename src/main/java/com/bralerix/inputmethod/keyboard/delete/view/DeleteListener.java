package com.bralerix.inputmethod.keyboard.delete.view;

/**
 * Hears what happens to a delete view: shown, put back without deleting, or deleted.
 */
public interface DeleteListener {
    void onShow();

    void onHide();

    void onDismiss();
}
