/*
 * Supplies a selector grid as popup content and logs a keyboard_menu_setting event on each view
 * creation. The factory makes a new grid every time, and no reference is kept, so later popup
 * events do not reach it.
 */
package com.bralerix.menu.view.pop.popup;

import android.content.Context;
import android.view.View;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.SelectorGrid;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.SelectorGridFactory;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.menu.view.pop.PopupItem;

public class SelectorMenuPopup extends PopupItem {

    @Override
    protected View createView(Context context) {
        SelectorGrid selectorGrid = SelectorGridFactory.create(context);
        TraceLogger.logEvent(context, "keyboard_menu_setting", "selector", "item");
        return selectorGrid.getView();
    }
}
