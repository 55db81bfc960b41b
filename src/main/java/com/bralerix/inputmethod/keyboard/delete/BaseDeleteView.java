/*
 * Base for delete overlays: getView records the container and asks the subclass for its view, show
 * marks it attached, has the subclass bind the content and then tells the listener, and hide and
 * dismiss each clear the attached flag before reporting their own event.
 */
package com.bralerix.inputmethod.keyboard.delete;

import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.delete.view.DeleteContent;
import com.bralerix.inputmethod.keyboard.delete.view.DeleteListener;
import com.bralerix.inputmethod.keyboard.delete.view.DeleteView;

public abstract class BaseDeleteView implements DeleteView {

    protected boolean attached = false;
    protected DeleteListener listener;
    protected ViewGroup container;

    /**
     * Called from getView after the container field is set, so subclasses may read it.
     */
    abstract View createView(final ViewGroup container);

    @Override
    public void setListener(final DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final ViewGroup container) {
        this.container = container;
        return createView(container);
    }

    public void hide() {
        attached = false;
        if (listener != null) {
            listener.onHide();
        }
    }

    @Override
    public void show(final ViewGroup container, final DeleteContent content) {
        attached = true;
        bindContent(container, content);
        if (listener != null) {
            listener.onShow();
        }
    }

    abstract void bindContent(final ViewGroup container, final DeleteContent content);

    public void dismiss() {
        attached = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
