package com.bralerix.menu.view.item.model;

import com.bralerix.menu.view.item2.MenuItem3;

/**
 * The menu item handed to the click listeners of KeyboardMenu's plain items. It wraps the
 * MenuItem3 that MenuItemBuilder builds.
 */
public class BasicMenuItem {

    private final MenuItem3 item;

    public BasicMenuItem(MenuItem3 item) {
        this.item = item;
    }

    public String getTitle() {
        return item.getTitle();
    }

    public void setRedPointVisible(boolean visible) {
        item.setRedPointVisible(visible);
    }

    public interface ClickListener extends MenuItem3.ClickListener {
        void onItemClick(BasicMenuItem item);

        @Override
        default void onItemClick(MenuItem3 item) {
            onItemClick(new BasicMenuItem(item));
        }
    }

    public interface VisibilityChecker extends MenuItem3.VisibilityChecker {
    }
}
