package com.bralerix.menu.view.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu popups. A closed popup stays as a hidden child, so callers may walk the children
 * while closing them. The listener is told to show a popup's title when one opens and to restore
 * the menu when no popup is visible any more.
 */
public class PopViewGroup extends FrameLayout {

    public interface PopListener {
        void showTitle(String title);

        void restore();
    }

    private PopListener popListener;

    public PopViewGroup(Context context) {
        super(context);
    }

    public PopViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPopListener(PopListener listener) {
        this.popListener = listener;
    }

    /**
     * Adds the popup view on top of the others, or brings it to the top when already added.
     */
    public void showPop(View view, String title) {
        if (view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            view.bringToFront();
        }
        view.setVisibility(VISIBLE);
        if (popListener != null) {
            popListener.showTitle(title);
        }
    }

    public void hidePop(View view) {
        if (view.getParent() == this) {
            view.setVisibility(GONE);
        }
        if (!hasVisiblePop() && popListener != null) {
            popListener.restore();
        }
    }

    private boolean hasVisiblePop() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
