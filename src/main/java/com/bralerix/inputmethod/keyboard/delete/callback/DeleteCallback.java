package com.bralerix.inputmethod.keyboard.delete.callback;

/**
 * The outcome of dragging an item to delete: the drag started, was put back, or the item was
 * dropped on the target.
 */
public interface DeleteCallback {
    void onDeleteStart();

    void onDeleteCancelled();

    void onDeleteConfirmed();
}
