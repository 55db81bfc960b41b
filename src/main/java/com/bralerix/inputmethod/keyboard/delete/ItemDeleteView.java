package com.bralerix.inputmethod.keyboard.delete;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bralerix.inputmethod.keyboard.delete.view.DeleteContent;

/**
 * Content made of one item view, which leaves its parent when the drag ends either way.
 */
public abstract class ItemDeleteView implements DeleteContent {

    private View itemView;

    protected abstract View createItemView(ViewGroup container);

    @Override
    public View createContentView(ViewGroup container) {
        itemView = createItemView(container);
        return itemView;
    }

    @Override
    public void hide() {
        removeItemView();
    }

    @Override
    public void dismiss() {
        removeItemView();
    }

    private void removeItemView() {
        if (itemView == null) {
            return;
        }
        ViewParent parent = itemView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(itemView);
        }
        itemView = null;
    }
}
