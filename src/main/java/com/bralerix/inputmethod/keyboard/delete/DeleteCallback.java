package com.bralerix.inputmethod.keyboard.delete;

import com.bralerix.inputmethod.keyboard.delete.view.DeleteView;

/**
 * Told when the delete view has been created and shown, so the caller can route touches to it.
 */
public interface DeleteCallback {
    void onViewCreated(DeleteView view);
}
