/*
 * Visibility check for the vip red point: it is shown until the KEYBOARD_MENU_VIP_RED_POINT
 * preference is true, including when the preference is unset, since the default is false.
 */
package com.bralerix.menu.view.item;

import android.content.Context;

import com.bralerix.menu.view.item.model.BasicMenuItem;
import com.bralerix.util2.PrefUtils;

class VipRedPointCheck implements BasicMenuItem.VisibilityChecker {
    final KeyboardMenu menu;
    final Context context;

    VipRedPointCheck(KeyboardMenu menu, Context context) {
        this.menu = menu;
        this.context = context;
    }

    @Override
    public boolean isVisible() {
        return !PrefUtils.getBoolean(context, "KEYBOARD_MENU_VIP_RED_POINT", false);
    }
}
