package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Hide entry: a tap closes the keyboard window.
 */
public class HidePresenter extends FunctionEntryPresenter {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LatinIME.getInstance().hideWindow();
            TraceLogger.logEvent(AppContext.getContext(), "keyboard_toolbar", "hide", "click");
        }
    };

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClick(clickListener);
    }
}
