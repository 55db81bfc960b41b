/*
 * Process-wide registry of popups that are known to be open. Showing a new popup builds its
 * content with the anchor's context and registers it, while showing a registered one only
 * redisplays it. Each popup's hide removes itself from the registry.
 */
package com.bralerix.popup;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PopupManager {

    private static PopupManager INSTANCE = new PopupManager();

    private List<BasePopup> popups;

    private PopupManager() {
        popups = new ArrayList<>();
    }

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void show(View anchor, BasePopup popup) {
        if (anchor == null || popup == null) return;
        // A registered popup keeps its window, so initContent is not called again. It is only
        // shown, and only if it is not already showing.
        if (popups.contains(popup)) {
            if (popup.isShowing()) return;
            popup.showAt(anchor);
        } else {
            popup.initContent(anchor.getContext());
            popup.showAt(anchor);
            popups.add(popup);
        }
    }


    public void hide(BasePopup popup) {
        if (popup != null) {
            popup.hide();
        }
    }

    public void hideAll() {
        if (popups != null && popups.size() > 0) {
            // Iterates over a copy because each popup's hide calls remove, which changes popups
            // during the loop.
            List<BasePopup> popupList = new ArrayList<>();
            popupList.addAll(this.popups);
            for (BasePopup popup : popupList) {
                if (popup != null) {
                    popup.hide();
                }
            }
            popupList.clear();
            this.popups.clear();
        }
    }

    public void remove(BasePopup popup) {
        if (popup != null) {
            popups.remove(popup);
        }
    }
}
