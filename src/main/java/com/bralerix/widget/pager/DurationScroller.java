/*
 * Scales every scroll animation by durationFactor: startScroll multiplies the requested duration
 * before passing it on, so a factor of 2 turns 250 ms into 500 ms.
 */
package com.bralerix.widget.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private double durationFactor = 1;

    DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationFactor(double factor) {
        durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates, so 5 ms at factor 0.5 becomes 2 ms.
        super.startScroll(startX, startY, dx, dy, (int) ((double) duration * durationFactor));
    }
}
