/*
 * Collects the values for an IconMenuItem and creates it in one of two ways: build() passes icon
 * and red-point ids, while buildWithRedPoint() passes drawables instead. The item has no view yet,
 * so both only store values for createView.
 */
package com.bralerix.menu.view.item2;

import android.graphics.drawable.Drawable;

import com.bralerix.pushmsg.PushMessageUtils;

public class MenuItemBuilder {

    /**
     * -1 marks unset, because IconMenuItem.createView only loads ids above 0.
     */
    protected int iconRes = -1;
    /**
     * -1 is not above 0, so createView skips the id and looks for a drawable.
     */
    protected int redPointRes = -1;
    protected IconMenuItem.ClickListener clickListener = null;
    protected IconMenuItem.VisibilityChecker checker = null;
    protected String title = "";
    protected Drawable iconDrawable = null;
    protected Drawable redPointDrawable = null;
    private PushMessageUtils.PushMessage pushMessage = null;
    private boolean redPointEnabled;

    public MenuItemBuilder() {
        this.redPointEnabled = false;
    }

    public MenuItemBuilder setIconRes(int res) {
        this.iconRes = res;
        return this;
    }

    public MenuItemBuilder setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        return this;
    }

    public MenuItemBuilder setClickListener(IconMenuItem.ClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public MenuItemBuilder setRedPointChecker(IconMenuItem.VisibilityChecker checker) {
        this.checker = checker;
        return this;
    }

    public MenuItemBuilder setPushMessage(PushMessageUtils.PushMessage pushMessage) {
        this.pushMessage = pushMessage;
        return this;
    }

    public MenuItemBuilder setTitle(String title) {
        this.title = title;
        return this;

    }

    /**
     * Only true is carried over; false leaves the item's own default.
     */
    public MenuItemBuilder setRedPointVisible(boolean enabled) {
        this.redPointEnabled = enabled;
        return this;
    }

    /**
     * Uses the ids and ignores iconDrawable and redPointDrawable.
     */
    public IconMenuItem build() {
        IconMenuItem item = new IconMenuItem();
        item.setTitle(title);
        item.setIconRes(iconRes);
        item.setRedPointRes(redPointRes);
        item.setClickListener(clickListener);
        item.setRedPointChecker(checker);
        if (this.pushMessage != null) {
            item.setPushMessage(pushMessage);
        }
        // Applied after the push message, so a true flag shows the point even when the message's
        // state is not 1.
        if (this.redPointEnabled) {
            item.setRedPointEnabled(true);
        }
        return item;
    }

    /**
     * Never sets iconRes, so the item keeps the int default 0, which is not above 0, and
     * createView uses the drawable.
     */
    public IconMenuItem buildWithRedPoint() {
        IconMenuItem item = new IconMenuItem();
        item.setTitle(title);
        item.setIconDrawable(iconDrawable);
        item.setRedPointDrawable(redPointDrawable);
        item.setClickListener(clickListener);
        item.setRedPointChecker(checker);
        if (this.pushMessage != null) {
            item.setPushMessage(pushMessage);
        }
        if (this.redPointEnabled) {
            item.setRedPointEnabled(true);
        }
        return item;
    }
}
