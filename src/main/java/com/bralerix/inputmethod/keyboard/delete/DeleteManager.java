/*
 * Shows at most one delete overlay at a time over the keyboard's extra container. showView builds
 * the overlay class reflectively, registers the manager as its listener, attaches and shows it.
 * The overlay's hide and dismiss events then pass through the manager, which forwards them to the
 * caller's listener and tells the content to hide or dismiss. The shown flag gates both starting
 * an overlay and reacting to its end, so each ending is handled once.
 */
package com.bralerix.inputmethod.keyboard.delete;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.delete.view.DeleteContent;
import com.bralerix.inputmethod.keyboard.delete.view.DeleteListener;
import com.bralerix.inputmethod.keyboard.delete.view.DeleteView;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

public class DeleteManager implements DeleteListener {

    private static DeleteManager instance;
    private DeleteContent content;
    private DeleteListener listener;
    private boolean shown = false;

    private DeleteCallback callback;

    private DeleteManager() {}

    public static synchronized DeleteManager getInstance() {
        if (instance == null) {
            instance = new DeleteManager();
        }
        return instance;
    }

    public void showBitmapDelete(final BitmapDeleteView view,
                                 final DeleteListener listener, DeleteCallback callback) {
        // The bitmap view itself is passed as the content the overlay displays.
        showView(TouchDeleteView.class, view, listener, callback);
    }

    public void showView(final Class<? extends DeleteView> clazz,
                         final DeleteContent content,
                         final DeleteListener listener, DeleteCallback callback) {
        if (shown) return;
        DeleteView view = null;
        this.content = content;
        try {
            // Needs an accessible no-argument constructor; a failure is logged and the request
            // ignored.
            view = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (view == null || content == null) {
            return;
        }

        shown = true;
        this.listener = listener;

        view.setListener(this);

        final RelativeLayout container = KeyboardUiUtil.getExtraContainer();
        // The flag is reset so a later call can try again once a container exists.
        if (container == null) {
            shown = false;
            return;
        }

        attachView(container, view.getView(container));

        view.show(container, this.content);

        this.callback = callback;
        // callback is used without a null check, and only after the view is attached and shown.
        callback.onViewCreated(view);
    }

    public void dismiss() {
        hideIfShown();
    }

    private void hideIfShown() {
        if (!shown) return;
        shown = false;
        if (listener != null) {
            listener.onHide();
        }
        content.hide();
    }

    @Override
    public void onShow() {
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public void onHide() {
        hideIfShown();
    }

    @Override
    public void onDismiss() {
        if (!shown) return;
        shown = false;
        if (listener != null) {
            listener.onDismiss();
        }
        content.dismiss();
    }

    private void attachView(final ViewGroup container, final View view) {
        if (container == null) return;
        view.setTag("delete_manager");
        container.addView(view);
    }
}
