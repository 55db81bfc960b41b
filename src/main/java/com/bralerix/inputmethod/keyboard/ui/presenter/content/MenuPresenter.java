/*
 * Handles the keyboard menu's dismiss action by closing the BOARD_MENU module and logging a
 * menu_back event. The shown, hidden and presenter hooks are empty.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.content;

import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.menu.view.MenuController;

public class MenuPresenter extends Presenter implements MenuController.MenuListener {

    @Override
    public void onDismissClicked() {
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
        // Uses the bound view's context, so bind must have run before a dismiss click arrives.
        TraceLogger.logEvent(view.getContext(), "keyboard_menu", "menu_back", "item");
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onUpdate(Object data) {

    }
}
