package com.bralerix.menu.view.item2;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One card of the keyboard menu grid.
 */
public abstract class MenuCard {

    public interface ClickHandler {
        void onCardClicked(MenuCard card);
    }

    public abstract View createView(LayoutInflater inflater);

    /**
     * Called after the card's view was created and placed in the grid.
     */
    public abstract void onBind();

    /**
     * Called when the menu closes.
     */
    public abstract void onDismiss();

    /**
     * Null when the card does not react to clicks.
     */
    public abstract ClickHandler getClickHandler();

    /**
     * Identifies the card when two menu builds are compared; never null.
     */
    public abstract String getId();
}
