/*
 * Collects a sound item's text, icon id, red point id, click callback and visibility condition,
 * then copies them into a new SoundMenuItem on build. The item has no view yet, so its setters
 * only store these values, and its createView applies them later.
 */
package com.bralerix.menu.view.item2;

import android.graphics.drawable.Drawable;

import com.bralerix.pushmsg.PushMessageUtils;

public class SoundMenuItemBuilder {

    protected Drawable iconDrawable;
    protected Drawable redPointDrawable;
    protected int redPointResId;
    protected int iconResId;
    protected String text;
    protected SoundMenuItem.VisibilityCondition visibilityCondition;
    protected SoundMenuItem.ClickCallback callback;
    private PushMessageUtils.PushMessage redPointState;
    private boolean redPointShown;

    public SoundMenuItemBuilder() {
        text = "";
        callback = null;
        visibilityCondition = null;
        // -1 means no resource: SoundMenuItem only uses ids above 0, so an unset icon falls back
        // to the item's drawable and an unset red point keeps the layout's image.
        iconResId = -1;
        iconDrawable = null;
        redPointResId = -1;
        redPointDrawable = null;
        redPointState = null;
        redPointShown = false;
    }

    public SoundMenuItem build() {
        // Each call makes a fresh item, so one builder can produce several independent items.
        SoundMenuItem item = new SoundMenuItem();
        item.setText(text);
        item.setIconResId(iconResId);
        item.setRedPointResId(redPointResId);
        item.setCallback(callback);
        item.setVisibilityCondition(visibilityCondition);
        // A stored push message decides the red point first; a true redPointShown applied after it
        // always wins.
        if (redPointState != null) {
            item.setPushMessage(redPointState);
        }
        if (redPointShown) {
            item.setRedPointShown(true);
        }
        return item;
    }

    public SoundMenuItemBuilder setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public SoundMenuItemBuilder setCallback(SoundMenuItem.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public SoundMenuItemBuilder setVisibilityCondition(SoundMenuItem.VisibilityCondition visibilityCondition) {
        this.visibilityCondition = visibilityCondition;
        return this;
    }

    public SoundMenuItemBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public SoundMenuItemBuilder setRedPointResId(int id) {
        this.redPointResId = id;
        return this;
    }
}
