package com.android.inputmethod.latin.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Places child views at absolute positions inside FrameLayout or RelativeLayout parents.
 */
public final class ViewLayoutUtils {

    private ViewLayoutUtils() {
    }

    /**
     * Layout params of the parent's own kind with the given size and no offset.
     */
    public static ViewGroup.MarginLayoutParams newLayoutParams(final ViewGroup placer,
            final int width, final int height) {
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        } else if (placer instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        } else if (placer == null) {
            throw new NullPointerException("placer is null");
        } else {
            throw new IllegalArgumentException("placer is neither FrameLayout nor RelativeLayout: "
                    + placer.getClass().getName());
        }
    }

    /**
     * Moves the view to (x, y) of its parent through its margins and sets its size. Views whose
     * params carry no margins are left where they are.
     */
    public static void placeViewAt(final View view, final int x, final int y, final int w,
            final int h) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = w;
            marginLayoutParams.height = h;
            // A negative right margin keeps a view near the right edge from being squeezed.
            marginLayoutParams.setMargins(x, y, -50, 0);
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
