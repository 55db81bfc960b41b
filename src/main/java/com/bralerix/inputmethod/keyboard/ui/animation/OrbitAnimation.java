/*
 * Translates a view along a circle as the animation runs. initialize must run first: it records
 * the view's centre in parent coordinates from getLeft and getTop plus half the animated size.
 * applyTransformation then turns each interpolated time into an angle and a translation, and keeps
 * the last offset in fields for the time-zero frame.
 */
package com.bralerix.inputmethod.keyboard.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the view once around a circle of the given radius, centred on the view's own centre. Each
 * frame translates the view by its point's offset from the centre.
 */
public class OrbitAnimation extends Animation {
    private float radius;
    private View view;
    private float centerX;
    private float centerY;
    private float previousX;
    private float previousY;
    private float deltaX;
    private float deltaY;

    public OrbitAnimation(View view, float radius) {
        this.view = view;
        this.radius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float x = 0;
        float y = 0;
        // At time zero the last stored offset is reapplied; before any other frame has run that
        // offset is zero, so the view is drawn in place.
        if (interpolatedTime == 0) {
            t.getMatrix().setTranslate(deltaX, deltaY);
            return;
        }
        // The angle starts at 90 degrees and makes one full turn. At time 0.25 it is 180 degrees,
        // so cos is -1 and sin is 0, giving an offset of (-radius, 0).
        float degrees = 90 + 360 * interpolatedTime;
        float radians = (float) Math.toRadians(degrees % 360);
        x = (float) (centerX + radius * Math.cos(radians));
        y = (float) (centerY + radius * Math.sin(radians));
        // The centre cancels out here, so the offset depends only on radius and angle.
        deltaX = x - centerX;
        deltaY = y - centerY;
        previousX = x;
        previousY = y;
        t.getMatrix().setTranslate(deltaX, deltaY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        int xOffset = width / 2;
        int yOffset = height / 2;
        centerX = view.getLeft() + xOffset;
        centerY = view.getTop() + yOffset;
        previousX = centerX;
        previousY = centerY;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
