/*
 * Click handler for the launcher card. It hides the soft input when a LatinIME instance exists,
 * opens NavigationActivity on its launcher page, and logs a launcher tab event.
 */
package com.bralerix.menu.view.item;

import android.content.Context;
import android.content.Intent;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.menu.view.item.model.BasicMenuItem;

class LauncherMenuAction implements BasicMenuItem.ClickListener {
    final KeyboardMenu menu;
    final Context context;

    LauncherMenuAction(KeyboardMenu menu, Context context) {
        this.menu = menu;
        this.context = context;
    }

    @Override
    public void onItemClick(BasicMenuItem item) {
        if (LatinIME.getInstance() != null) {
            LatinIME.getInstance().getSoftInputController().hideSoftInput(0, null);
        }
        Intent intent = NavigationActivity.createIntent(context, "launcher");
        intent.putExtra("currentFragment", "launcher");
        // CLEAR_TASK together with NEW_TASK clears any existing task for the activity, so the
        // launcher page opens on a fresh stack. NEW_TASK also allows the start from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, NavigationActivity.class);
        context.startActivity(intent);
        TraceLogger.logEvent(context, "tab_launcher", "launcher_menu_click", "item");
    }
}
