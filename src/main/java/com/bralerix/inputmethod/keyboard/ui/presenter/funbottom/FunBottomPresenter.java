/*
 * Base for fun-bar bottom buttons. onUpdate casts its data to FunModel and calls bind, whose
 * default wires the fun_bottom_image click to the subclass's onClick. onRefresh does nothing here.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funbottom;

import android.view.View;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;

public abstract class FunBottomPresenter extends Presenter implements View.OnClickListener {

    public void bind(FunModel model) {
        viewHelper.select(R.id.fun_bottom_image).setOnClick(this);
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void onUpdate(Object data) {
        // Any data that is not a FunModel throws ClassCastException here.
        bind((FunModel) data);
    }
}
