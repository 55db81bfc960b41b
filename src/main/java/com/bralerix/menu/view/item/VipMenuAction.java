/*
 * Click handler for the vip card. It opens the vip square screen in a cleared new task, then logs
 * the click to AnalyticsManager and, without push attribution, through KeyboardMenu.logMenuEvent.
 */
package com.bralerix.menu.view.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralerix.manager.AnalyticsManager;
import com.bralerix.menu.view.item.model.BasicMenuItem;
import com.bralerix.vip.Vip2Activity;

class VipMenuAction implements BasicMenuItem.ClickListener {
    final KeyboardMenu menu;
    final Context context;

    VipMenuAction(KeyboardMenu menu, Context context) {
        this.menu = menu;
        this.context = context;
    }

    @Override
    public void onItemClick(BasicMenuItem item) {
        Intent intent = Vip2Activity.createSquareIntent(context, 2, "Keyboard_Menu_Vip");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        AnalyticsManager.getInstance().logEventWithFlags("keyboard_menu_setting_vip", (Bundle) null, 2);
        // A pubId of -1 means the event carries no push field.
        menu.logMenuEvent(context, "vip", -1);
    }
}
