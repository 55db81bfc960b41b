/*
 * Click handler for the like-us card. It records a menu event with no push attribution (pubId -1),
 * then passes an app-scheme page link and a web link to LinkUtils.openLink using the application
 * context.
 */
package com.bralerix.menu.view.item;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.menu.view.item.model.BasicMenuItem;
import com.bralerix.util.LinkUtils;

class FacebookMenuAction implements BasicMenuItem.ClickListener {
    final KeyboardMenu menu;
    final Context context;

    FacebookMenuAction(KeyboardMenu menu, Context context) {
        this.menu = menu;
        this.context = context;
    }

    @Override
    public void onItemClick(BasicMenuItem item) {
        menu.logMenuEvent(context, "fb", -1);
        LinkUtils.openLink(AppContext.getContext(), "fb://page/000000000000000", "https://www.facebook.com/ExampleKeyboardPage");
    }
}
