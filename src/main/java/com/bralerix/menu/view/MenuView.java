/*
 * Contract for a menu: set a listener, obtain its view in a container, show, refresh, dismiss,
 * query showing.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MenuView {
    void setListener(MenuController.MenuListener listener);
    void dismiss();
    void show();
    void refresh();
    boolean isShowing();
    View obtainView(Context context, ViewGroup container);
}
