/*
 * Base RecyclerView adapter for navigation suggestion lists. It holds the item callback, the
 * hosting view and the keyboard's action listener for subclasses, and sends simulated key strokes
 * through that listener.
 */
package com.android.inputmethod.latin.navigation;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.InputActionListener;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

public abstract class BaseNavigationAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    protected NavigationSuggestionsView.OnItemActionListener callback;

    protected InputActionListener actionListener;

    protected NavigationSuggestionsView host;

    /**
     * The action listener is looked up only once, here; if no keyboard view exists at that moment,
     * actionListener stays null and dispatchAction does nothing for the adapter's lifetime.
     */
    public BaseNavigationAdapter(NavigationSuggestionsView.OnItemActionListener callback, NavigationSuggestionsView host) {
        if (KeyboardUiUtil.getKeyboardView() != null) {
            this.actionListener = KeyboardUiUtil.getKeyboardView().getActionListener();
        }
        this.callback = callback;
        this.host = host;
    }

    protected void dispatchAction(int action) {
        // Simulates one complete key stroke in order: press, then code delivery, then release.
        if (actionListener != null) {
            actionListener.sendKey(action, null, 0, true);
            actionListener.sendCode(action, -1, -1, false);
            actionListener.onKeyRelease(action, false);
        }
    }

}
