/*
 * Hosts the theme grid in a popup. Showing it forwards onShow to the grid and closes any
 * VIP-expired floating module. Selecting it may open that module with the source keyboard_theme
 * and record that the tip was shown.
 */
package com.bralerix.menu.view.pop.popup;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.ThemeDragDropGrid;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.VipTipManager;
import com.bralerix.menu.view.pop.PopupItem;

public class ThemeMenuPopup extends PopupItem {

    private ThemeDragDropGrid gridView;

    private void trackVipInvalidTip() {
        // Both loggers get the same source extra, and the analytics event name is joined as
        // vip_invalid_tip_show.
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", "keyboard_theme");
        TraceLogger.logEventWithExtras(AppContext.getContext(), "vip_invalid_tip", "show", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("vip_invalid_tip" + "_" + "show", extras.getBundle(), 2);
    }

    @Override
    protected View createView(Context context) {
        // The grid receives both the supplied context and the running LatinIME instance.
        gridView = ThemeDragDropGrid.create(context, LatinIME.getInstance());
        return gridView.getView();
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (gridView != null) {
            gridView.onShow();
        }
        if (KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_VIP_EXPIRED)) {
            KeyboardUiUtil.dismissModule(ModuleType.FLOAT_VIP_EXPIRED);
        }
    }

    @Override
    protected void onSelect(String title) {
        super.onSelect(title);
        if (VipTipManager.shouldShowThemeTip()) {
            Intent intent = new Intent();
            intent.putExtra("KEY_VIP_EXPIRED_SOURCE", "keyboard_theme");
            KeyboardUiUtil.openModule(ModuleType.FLOAT_VIP_EXPIRED, intent);
            // Logged only when the tip is actually opened, right after the module is requested.
            trackVipInvalidTip();
        }
    }
}
