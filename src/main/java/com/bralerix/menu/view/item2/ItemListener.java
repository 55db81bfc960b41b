package com.bralerix.menu.view.item2;

/**
 * Click handler of a menu item. Items override onCardClick or onItemClick; a card click reaches
 * whichever one is overridden.
 */
public abstract class ItemListener implements MenuCard.ClickHandler {

    @Override
    public void onCardClicked(MenuCard card) {
        onCardClick(card);
    }

    public void onCardClick(MenuCard card) {
        onItemClick(card);
    }

    public void onItemClick(MenuCard card) {
    }
}
