/*
 * Holds one shared static instance of each of several interpolators, so animations can reuse them
 * instead of allocating new ones, plus an integer linear-interpolation helper.
 */
package com.bralerix.themecreator.tab_layout;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

class TabAnimations {

    // Interpolators
    static final Interpolator linearInterpolator = new LinearInterpolator();
    static final Interpolator fastOutSlowInInterpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    static final Interpolator fastOutLinearInInterpolator = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    static final Interpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Rounds the scaled span before adding it to start, so lerp(10, 20, 0.25f) gives 10 +
     * round(2.5) = 13. Fraction is not clamped, so values outside 0..1 land before start or past
     * end.
     */
    static int lerp(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }

}
