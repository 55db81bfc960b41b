/*
 * Coordinator behaviour that slides a floating action button off the bottom when nested content
 * scrolls one way and back when it scrolls the other. onStartNestedScroll opts in to vertical
 * scrolls, and onNestedScroll chooses hide or show from the consumed vertical distance. The hiding
 * flag, set by the hide animation's listener, keeps a second hide from starting while one is
 * running.
 */
package com.bralerix.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bralerix.application.AppContext;
import com.bralerix.util2.DensityUtils;

public class FabBottomLayoutBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    /**
     * Shared by both animations so sliding in and out use the same easing.
     */
    private static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    /**
     * True only between the start and the end or cancel of a hide animation.
     */
    private boolean hiding = false;

    @SuppressLint("RestrictedApi")
    private void show(FloatingActionButton child) {
        child.setVisibility(View.VISIBLE);
        // ViewCompat.animate returns the same animator for a view, so passing a null listener
        // removes the hide listener and the end of this show neither hides the button nor touches
        // the flag.
        androidx.core.view.ViewCompat.animate(child)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener((androidx.core.view.ViewPropertyAnimatorListener) null)
                .start();
    }

    private void hide(final FloatingActionButton child) {
        int height = child.getHeight();
        // Moves the button its own height plus 64dp below its position; for example a 168 px
        // height plus a 192 px margin gives a 360 px translation.
        int bottomMargin = DensityUtils.dpToPx(AppContext.getContext(), 64f);
        androidx.core.view.ViewCompat.animate(child)
                .translationY(height + bottomMargin)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new androidx.core.view.ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        hiding = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        hiding = false;
                        // Only a completed hide makes the button invisible; a cancelled one leaves
                        // it visible, so the next downward scroll can hide it again.
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        hiding = false;
                    }
                })
                .start();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Positive dyConsumed means the content scrolled toward its end; a visible button that is
        // not already hiding starts the hide.
        if (dyConsumed > 0 && !hiding && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
        // Accepts any nested scroll that has a vertical axis and otherwise defers to the base
        // decision.
        return (axes & androidx.core.view.ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }
}
