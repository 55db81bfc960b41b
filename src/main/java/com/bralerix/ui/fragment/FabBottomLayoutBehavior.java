package com.bralerix.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bralerix.application.AppContext;
import com.bralerix.util2.DensityUtils;

/**
 * Hides the FAB when nested scrolling consumes positive dy and shows it again on negative dy.
 */
public class FabBottomLayoutBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    private static final Interpolator interpolator = new androidx.d.a.a.b_2();

    private boolean hiding = false;

    @SuppressLint("RestrictedApi")
    private void show(FloatingActionButton child) {
        child.setVisibility(View.VISIBLE);
        androidx.core.g.t.q(child)
                .c(0)
                .a(interpolator)
                .d()
                .a((androidx.core.g.y) null)
                .c();
    }

    private void hide(final FloatingActionButton child) {
        // The animation target is the view height plus 64dp. Example: 112 px + 128 px = 240 px at
        // density 2.
        int height = child.getHeight();
        int bottomMargin = DensityUtils.dpToPx(AppContext.getContext(), 64f);
        androidx.core.g.t.q(child)
                .c(height + bottomMargin)
                .a(interpolator)
                .d()
                .a(new androidx.core.g.y() {
                    @Override
                    public void a(View view) {
                        // Set by the first listener callback and cleared by the other two. While
                        // it is set, scrolling starts no further hide.
                        hiding = true;
                    }

                    @Override
                    public void b(View view) {
                        hiding = false;
                        // INVISIBLE keeps the view laid out, and it makes the show branch's
                        // visibility check true again.
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void c(View view) {
                        hiding = false;
                    }
                })
                .c();
    }

    @Override
    public void a(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.a(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The view stays VISIBLE until a hide finishes, so upward scrolling during a hide starts
        // no show. The hiding flag stops a second hide.
        if (dyConsumed > 0 && !hiding && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    @Override
    public boolean a(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
        return super.a(coordinatorLayout, child, directTargetChild, target, axes);
    }
}
