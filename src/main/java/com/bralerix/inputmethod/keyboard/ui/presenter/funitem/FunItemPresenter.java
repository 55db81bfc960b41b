package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;

/**
 * Base of the presenters that draw one fun content item. Updates with anything but a FunItemModel
 * are ignored; a refresh unbinds.
 */
public abstract class FunItemPresenter extends Presenter {

    protected abstract void bind(FunItemModel model);

    /**
     * Lets go of what bind set up. Does nothing by default.
     */
    protected void unbind() {
    }

    @Override
    protected void onUpdate(Object data) {
        if (data instanceof FunItemModel) {
            bind((FunItemModel) data);
        }
    }

    @Override
    protected void onRefresh() {
        unbind();
    }
}
