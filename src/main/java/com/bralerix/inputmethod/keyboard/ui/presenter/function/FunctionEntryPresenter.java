/*
 * Base for function-entry presenters: onUpdate casts the incoming data to EntryModel and passes it
 * to bind, and onRefresh does nothing unless a subclass overrides it.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;

/**
 * Presenters for Function Entries
 */
public abstract class FunctionEntryPresenter extends Presenter {

    public abstract void bind(EntryModel data);

    @Override
    protected void onUpdate(Object data) {
        bind((EntryModel) data);
    }

    @Override
    protected void onRefresh() {
        // Do nothing
    }
}
