/*
 * Binds a function-strip entry that, when tapped, commits the current composing text as it is,
 * refreshes the function strip and logs the tap, then posts a flash-click event and opens a GIF
 * search. The commit, refresh and logging run only when the board input module is found, while the
 * event post and GIF search run either way.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.view.View;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.FlashPopManager;

import org.greenrobot.eventbus.EventBus;

public class FlashSuggestPresenter extends FunctionEntryPresenter {

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
            if (boardInputModule != null) {
                // The composing text is read before resetComposer runs, so the string committed is
                // the one present before the reset.
                String composing = InputManager.getInstance().getConnection().getComposingText();
                InputManager.getInstance().resetComposer();
                InputManager.getInstance().commitTextDirectly(composing);
                boardInputModule.getFunctionStripView().refresh();

                reportFlashSuggestClick();
            }
            EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.ClickFlash));
            FlashPopManager.getInstance().showGifSearch("lighting_suggest");
        }
    };

    private void reportFlashSuggestClick() {
        String eventName = "suggest_word_flash_pop";
        String operateType = "click";
        // The same name and operate-type strings go to two loggers; the analytics event name joins
        // them as "suggest_word_flash_pop_click" and is sent with flag value 2.
        TraceLogger.logTraceSimple(AppContext.getContext(), eventName, operateType, operateType);
        AnalyticsManager.getInstance().logEventWithFlags(eventName + "_" + operateType, 2);
    }

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClick(flashClickListener);
    }
}
