/*
 * Handles a click on the fun-bar image by closing the emoji board module and posting
 * KEYBOARD_REFRESH on the default EventBus. It then refreshes the input controller.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funbottom;

import android.view.View;

import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;

import org.greenrobot.eventbus.EventBus;

public class EmojiBoardButtonPresenter extends FunBottomPresenter {
    @Override
    public void onClick(View v) {
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_EMOJI);
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
        KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
        // The controller lookup can return null, and then only the module close and the event take
        // effect.
        if (inputController != null) {
            inputController.refresh();
        }
    }
}
