package com.bralerix.menu.view.item.model;

import com.bralerix.menu.view.item2.IconMenuItem;

/**
 * The menu item handed to the click listeners of KeyboardMenu's plain items. It wraps the
 * IconMenuItem that MenuItemBuilder builds.
 */
public class BasicMenuItem {

    private final IconMenuItem item;

    public BasicMenuItem(IconMenuItem item) {
        this.item = item;
    }

    public String getTitle() {
        return item.getTitle();
    }

    public void setRedPointVisible(boolean visible) {
        item.setRedPointVisible(visible);
    }

    public interface ClickListener extends IconMenuItem.ClickListener {
        void onItemClick(BasicMenuItem item);

        @Override
        default void onItemClick(IconMenuItem item) {
            onItemClick(new BasicMenuItem(item));
        }
    }

    public interface VisibilityChecker extends IconMenuItem.VisibilityChecker {
    }
}
