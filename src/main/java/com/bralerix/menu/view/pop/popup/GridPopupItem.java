/*
 * Shows a drag-and-drop grid page in a popup and forwards the popup's show and select events to it
 * after the base handling. The null checks cover events that arrive before createView has built
 * the grid.
 */
package com.bralerix.menu.view.pop.popup;

import android.content.Context;
import android.view.View;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.DragDropGridPage;
import com.bralerix.menu.view.pop.PopupItem;

public class GridPopupItem extends PopupItem {
    protected DragDropGridPage gridView;

    @Override
    protected View createView(Context context) {
        gridView = DragDropGridPage.create(context);
        return gridView.getView();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (gridView != null) {
            gridView.onShow();
        }
    }

    @Override
    protected void onSelect(String title) {
        super.onSelect(title);
        if (gridView != null) {
            gridView.onSelect();
        }
    }
}
