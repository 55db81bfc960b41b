package com.bralerix.menu.view.item2;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the menu items. Subclasses inflate their own view in createView, keeping it in view
 * (items on layout_menu_item) or rootView (sound and switch items), and create their click
 * listener there.
 */
public abstract class BaseMenuItem extends MenuCard {

    protected View view;
    protected View rootView;

    /**
     * Stops what the previous view was animating. The base has no view of its own and returns
     * null; subclasses return the view they inflate.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        stopAnimation();
        return null;
    }

    @Override
    public void onBind() {
        updateState();
    }

    @Override
    public void onDismiss() {
        stopAnimation();
    }

    @Override
    public MenuCard.ClickHandler getClickHandler() {
        return getListener();
    }

    /**
     * The card's id: item class and title.
     */
    @Override
    public String getId() {
        return getClass().getName() + "#" + getTitle();
    }

    /**
     * Refreshes the item's view state when it is bound.
     */
    public void updateState() {
        updateRedPoint();
    }

    public void updateRedPoint() {
    }

    public void stopAnimation() {
    }

    public ItemListener getListener() {
        return getItemListener();
    }

    public ItemListener getItemListener() {
        return null;
    }

    public String getTitle() {
        return getText();
    }

    public String getText() {
        return null;
    }
}
