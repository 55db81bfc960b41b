/*
 * Keeps at most one MenuLayout through a weak reference and builds it with a fresh KeyboardMenu
 * card provider tied to that layout's pop container. obtainView reuses the cached layout only
 * while it is alive, needsRebuild is false and a newly built card list matches the current one id
 * for id. The listener is copied into a layout only when it is created, so setListener must run
 * before obtainView to reach that layout.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.menu.view.item.KeyboardMenu;
import com.bralerix.menu.view.item2.MenuCard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MenuController implements MenuView {

    private MenuListener listener;
    /**
     * When true, the next obtainView skips reuse and builds a new layout, then clears the flag.
     */
    protected boolean needsRebuild = false;
    protected WeakReference<MenuLayout> menuRef;
    /**
     * Replaced on each createMenu, so obtainView and refresh always build cards with the provider
     * of the most recently built layout.
     */
    private KeyboardMenu cardProvider;

    public interface MenuListener {
        void onDismissClicked();

        void onShown();

        void onHidden();
    }

    /**
     * The card provider is built for each new layout, bound to that layout's pop container.
     */
    private MenuLayout createMenu(Context context, ViewGroup rootView) {
        MenuLayout menuLayout = new MenuLayout(context, rootView);
        cardProvider = new KeyboardMenu(menuLayout.getPopContainer());
        ArrayList<MenuCard> menuCards = cardProvider.buildMenuItems(context);
        menuLayout.setCards(menuCards);
        menuLayout.setMenuListener(listener);
        menuRef = new WeakReference<>(menuLayout);
        return menuLayout;
    }

    @Override
    public View obtainView(Context context, ViewGroup rootView) {
        MenuLayout menuLayout;
        menuLayout = menuRef != null ? menuRef.get() : null;
        if (menuLayout != null && !needsRebuild) {
            // reuse the existing layout only while its cards are unchanged
            ArrayList<MenuCard> newCards = cardProvider.buildMenuItems(context);
            // The list built above is only compared and then dropped, so a reused layout keeps its
            // earlier cards; for example, ids [a,b,c] against [a,b,c] reuses, against [a,c]
            // rebuilds.
            if (sameCards(menuLayout.cards, newCards)) {
                return menuLayout;
            }
        }
        menuLayout = createMenu(context, rootView);
        needsRebuild = false;
        return menuLayout;
    }

    @Override
    public void show() {
        MenuLayout menuLayout;
        menuLayout = menuRef.get();
        if(menuLayout != null) {
            menuLayout.show();
        }
    }

    @Override
    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Equal only when both lists have the same size and the same ids at every position, so [x,y]
     * against [y,x] is false.
     */
    protected boolean sameCards(List<MenuCard> oldCards, List<MenuCard> newCards) {
        if (oldCards.size() != newCards.size()) {
            return false;
        }

        for (int i = 0; i < oldCards.size(); i++) {
            String oldId = oldCards.get(i).getId();
            String newId = newCards.get(i).getId();
            if (!oldId.equals(newId)) {
                return false;
            }
        }
        return true;
    }

    public void dismiss() {
        if (menuRef == null) return;
        final MenuLayout layout = menuRef.get();
        if (layout == null) return;
        layout.dismiss();
    }

    /**
     * Rebuilds the menu items and repopulates the grid of the current layout.
     */
    public void refresh() {
        if (menuRef == null) return;
        MenuLayout menuLayout = menuRef.get();
        if (menuLayout == null) return;
        // Uses the layout's own context and replaces its cards in place, so the same layout object
        // stays cached.
        ArrayList<MenuCard> menuCards = cardProvider.buildMenuItems(menuLayout.getContext());
        menuLayout.setCards(menuCards);
    }

    public boolean isShowing() {
        if (menuRef == null) return false;
        final MenuLayout layout = menuRef.get();
        // Counts as showing only while the layout is attached to a parent view.
        return layout != null && layout.getParent() != null;
    }
}
