/*
 * Base view for the screens shown inside a window. setup stores the parent window, pads the top by
 * the search bar height so content starts below it, and turns off clipping so children can draw in
 * that padding. attachScrollListener makes a drag on a list take focus away from the search bar.
 * Subclasses supply scrollToTop and updateConfigurableUI.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public abstract class WindowScreenView extends FrameLayout {

    protected EmBaseWindowView parent;

    public WindowScreenView(Context context) {
        this(context, null);
    }

    public WindowScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Attach a listener that makes the search bar yield focus when the user starts dragging.
     */
    protected final void attachScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag counts; settling after a fling does not move focus.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A parent that is not an EmWindowView has no search bar here, so the listener
                    // does nothing.
                    EmWindowView windowView = parent instanceof EmWindowView ? (EmWindowView) parent : null;
                    if (windowView != null && windowView.searchBar != null) {
                        windowView.searchBar.yieldFocus(parent);
                    }
                }
            }
        });
    }

    public void setup(EmBaseWindowView parent) {
        this.parent = parent;
        // The padding is read once at setup, so a search bar that has not been laid out yet
        // reports height 0 and gives no padding.
        setPadding(0, getScreenTopPadding(), 0, 0);
        // With clipping off, scrolled content stays visible in the top padding instead of being
        // cut off at its edge.
        setClipToPadding(false);
        setClipChildren(false);
    }

    protected final EmBaseWindowView getParentView() {
        return parent;
    }

    protected final void setParent(EmBaseWindowView parent) {
        this.parent = parent;
    }

    public int getScreenTopPadding() {
        EmWindowView windowView = parent instanceof EmWindowView ? (EmWindowView) parent : null;
        // Gives 0 when the parent is not an EmWindowView or has no search bar.
        return windowView != null && windowView.searchBar != null ? windowView.searchBar.getHeight() : 0;
    }

    public abstract void scrollToTop();

    public abstract void updateConfigurableUI(ConfigRepository config);

}
