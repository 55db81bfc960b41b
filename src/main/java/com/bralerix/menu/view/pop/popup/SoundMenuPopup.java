/*
 * Hosts the sound grid in a popup and forwards show and select events to it. Showing the popup
 * dismisses the VIP-expired floating module, and selecting it may open that module with the source
 * keyboard_sound. Two static helpers keep a first-shown timestamp in preferences for a 72-hour
 * window.
 */
package com.bralerix.menu.view.pop.popup;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralerix.application.AppContext;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.SoundDragDropGrid;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.manager.VipTipManager;
import com.bralerix.menu.view.pop.PopupItem;
import com.bralerix.util2.PrefUtils;

public class SoundMenuPopup extends PopupItem {
    protected SoundDragDropGrid gridView;

    @Override
    protected View createView(Context context) {
        gridView = SoundDragDropGrid.create(context);
        return gridView.getView();
    }

    @Override
    public void onShow() {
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
        if (gridView != null) {
            gridView.onSelect();
        }

        if (VipTipManager.shouldShowSoundTip()) {
            Intent intent = new Intent();
            intent.putExtra("KEY_VIP_EXPIRED_SOURCE", "keyboard_sound");
            KeyboardUiUtil.openModule(ModuleType.FLOAT_VIP_EXPIRED, intent);
        }
    }

    // True while no more than 72 hours have passed since the menu was first shown.
    public static boolean isWithinTrialPeriod() {
        // With no stored time the default is now, so the difference is about 0 and the result is
        // true; the limit works out to 259,200,000 ms, which fits in an int.
        long lastTime = PrefUtils.getLong(AppContext.getContext(), "menuFirstShownTime", System.currentTimeMillis());
        long currTime = System.currentTimeMillis();
        return (currTime - lastTime) <= 72 * 60 * 60 * 1000;
    }

    // Stores the current time only if no first-shown time was saved before.
    public static void markMenuShown() {
        long lastTime = System.currentTimeMillis();
        long currTime = PrefUtils.getLong(AppContext.getContext(), "menuFirstShownTime", lastTime);
        // Here lastTime is now and currTime the stored value; they match only when the default
        // came back because nothing was stored, so an existing time is kept.
        if (currTime == lastTime) {
            PrefUtils.putLong(AppContext.getContext(), "menuFirstShownTime", currTime);
        }
    }
}
