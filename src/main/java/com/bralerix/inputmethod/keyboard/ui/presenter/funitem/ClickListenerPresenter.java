package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

/**
 * Routes the item view's clicks, and long clicks when the listener takes them too, to one
 * listener (usually the adapter).
 */
public class ClickListenerPresenter extends FunItemPresenter {

    private final View.OnClickListener listener;

    public ClickListenerPresenter(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(FunItemModel model) {
        view.setOnClickListener(listener);
        if (listener instanceof View.OnLongClickListener) {
            view.setOnLongClickListener((View.OnLongClickListener) listener);
        }
    }

    @Override
    protected void unbind() {
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
    }
}
