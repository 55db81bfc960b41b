package com.bralerix.menu.view.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Popup whose view is created once, on first show, by the subclass.
 */
public abstract class PopupItem implements PopItemHandler {

    private View view;
    private boolean showing;

    protected abstract View createView(Context context);

    /**
     * Called each time the popup is shown.
     */
    protected void onShow() {
    }

    /**
     * Called after onShow with the title of the menu entry that opened the popup.
     */
    protected void onSelect(String title) {
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(Context context, ViewGroup container, int anchorId, String title) {
        if (view == null) {
            view = createView(context);
            view.setTag(this);
        }
        view.setId(anchorId);
        if (container instanceof PopViewGroup) {
            ((PopViewGroup) container).showPop(view, title);
        } else if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showing = true;
        onShow();
        onSelect(title);
    }

    @Override
    public void dismiss(ViewGroup container) {
        showing = false;
        if (view == null) {
            return;
        }
        if (container instanceof PopViewGroup) {
            ((PopViewGroup) container).hidePop(view);
        } else if (view.getParent() == container) {
            container.removeView(view);
        }
    }

    @Override
    public void reset(PopViewGroup container) {
        dismiss(container);
    }
}
