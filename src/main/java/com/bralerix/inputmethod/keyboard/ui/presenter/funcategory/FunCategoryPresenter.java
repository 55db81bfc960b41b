/*
 * Base for category tab presenters: the update hook forwards only FunCategoryModel data to the
 * subclass's bindItem and silently ignores any other type, including null.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funcategory;

import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;

public abstract class FunCategoryPresenter extends Presenter {

    @Override
    protected void onUpdate(Object data) {
        if (data instanceof FunCategoryModel) {
            bindItem((FunCategoryModel) data);
        }
    }

    protected abstract void bindItem(FunCategoryModel data);

}
