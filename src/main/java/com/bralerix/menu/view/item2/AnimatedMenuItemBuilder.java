/*
 * Collects the title, icon id, click listener, animation type and push message for an
 * AnimatedMenuItem and copies them in build(). The new item has no view yet, so build only stores
 * values, which createView applies later.
 */
package com.bralerix.menu.view.item2;

import android.graphics.drawable.Drawable;

import com.bralerix.pushmsg.PushMessageUtils;

public class AnimatedMenuItemBuilder {

    /**
     * -1 is not above 0, so an item built without setIconRes takes the drawable branch in
     * createView.
     */
    protected int iconRes = -1;
    protected AnimatedMenuItem.ClickListener clickListener = null;
    protected AnimatedMenuItem.VisibilityChecker checker = null;
    /**
     * Empty by default, so an item built without setTitle shows an empty label.
     */
    protected String title = "";
    protected Drawable iconDrawable = null;
    private PushMessageUtils.PushMessage pushMessage = null;
    private boolean redPointEnabled;
    private AnimatedMenuItem.AnimationType animation = AnimatedMenuItem.AnimationType.NONE;

    public AnimatedMenuItemBuilder() {
        this.redPointEnabled = false;
    }
    public AnimatedMenuItemBuilder setTitle(String title) {
        this.title = title;
        return this;

    }

    public AnimatedMenuItemBuilder setAnimation(AnimatedMenuItem.AnimationType animation){
        this.animation = animation;
        return this;
    }

    public AnimatedMenuItemBuilder setClickListener(AnimatedMenuItem.ClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public AnimatedMenuItemBuilder setIconRes(int res) {
        this.iconRes = res;
        return this;
    }

    public AnimatedMenuItemBuilder setPushMessage(PushMessageUtils.PushMessage pushMessage) {
        this.pushMessage = pushMessage;
        return this;
    }

    /**
     * A push message decides the red point only when one was given; otherwise the item's false
     * default stays.
     */
    public AnimatedMenuItem build() {
        AnimatedMenuItem item = new AnimatedMenuItem();
        item.setTitle(title);
        item.setIconRes(iconRes);
        item.setClickListener(clickListener);
        item.setRedPointChecker(checker);
        item.setAnimation(animation);
        if (this.pushMessage != null) {
            item.setPushMessage(pushMessage);
        }
        if (this.redPointEnabled) {
            item.setRedPointEnabled(true);
        }
        return item;
    }

}
