/*
 * Binds the suggestion-close entry: a tap commits the current composing text unchanged, resets the
 * composer, refreshes the function strip and logs the close to three analytics channels. Nothing
 * happens when the board input module is not found.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.view.View;

import com.analytics.core.Analytics;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

public class SuggestClosePresenter extends FunctionEntryPresenter {

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
            if (boardInputModule != null) {
                // The composing text is captured before resetComposer so the committed string is
                // the one from before the reset.
                String composing = InputManager.getInstance().getConnection().getComposingText();
                InputManager.getInstance().resetComposer();
                InputManager.getInstance().commitTextDirectly(composing);
                boardInputModule.getFunctionStripView().refresh();

                reportSuggestionClose();
            }
        }
    };

    private void reportSuggestionClose() {
        String eventName = "suggestion_close";
        String operateType = "click";
        // The trace and flagged events share the name "suggestion_close" and type "click"; the
        // flagged event is sent as "suggestion_close_click" with flag 2.
        Analytics.getInstance().track(operateType, "sugg_close");
        TraceLogger.logTraceSimple(AppContext.getContext(), eventName, operateType, operateType);
        AnalyticsManager.getInstance().logEventWithFlags(eventName + "_" + operateType, 2);
    }

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClick(closeClickListener);
    }
}
