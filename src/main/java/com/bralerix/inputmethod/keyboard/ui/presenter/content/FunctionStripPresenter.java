/*
 * Mirrors the suggestion strip's expand state onto the board input module's function strip view;
 * onRefresh and onUpdate do nothing.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.content;

import android.view.View;

import com.android.inputmethod.latin.suggestions.expand.ExpandController;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;

public class FunctionStripPresenter extends Presenter implements ExpandController.OnStateChangeListener {
    private FunctionStripView functionStrip;

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onUpdate(Object data) {

    }

    @Override
    public void onStateChanged(ExpandController.ExpandState state, View expandView) {
        // The strip view is looked up on the first state change and then kept. If the module or
        // its view is not there yet, the change is ignored and the lookup is retried on the next
        // change.
        if (functionStrip == null) {
            BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
            if (boardInputModule != null) {
                functionStrip = boardInputModule.getFunctionStripView();
            }
            if (functionStrip == null) {
                return;
            }
        }
        // close clears both flags. unActive and expand both set only the first flag, and only
        // active sets both.
        switch (state) {
            case close:
                functionStrip.setExpandState(false, false);
                break;
            case unActive:
            case expand:
                functionStrip.setExpandState(true, false);
                break;
            case active:
                functionStrip.setExpandState(true, true);
                break;
        }
    }
}
