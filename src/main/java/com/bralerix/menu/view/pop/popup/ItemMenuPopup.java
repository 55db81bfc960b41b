package com.bralerix.menu.view.pop.popup;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.ItemDragDropGrid;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.menu.view.pop.PopupItem;

public class ItemMenuPopup extends PopupItem {
    private ItemDragDropGrid gridView;

    @Override
    protected View createView(Context context) {
        // The grid is built from LatinIME.getInstance(), not the supplied context. The layout event is
        // logged on every view creation.
        gridView = ItemDragDropGrid.create(LatinIME.getInstance());
        TraceLogger.logEvent(context, "keyboard_menu_setting", "layout", "item");
        return gridView.getView();
    }

    @Override
    protected void onShow() {
        super.onShow();
        gridView.onShow();
    }
}
