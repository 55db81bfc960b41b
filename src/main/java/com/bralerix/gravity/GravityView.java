package com.bralerix.gravity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets its child views fall about inside it with the device's gravity: update() gives the
 * accelerometer reading, and while started each frame moves every child by its velocity and
 * bounces it off the edges.
 */
public class GravityView extends FrameLayout implements Choreographer.FrameCallback {

    /** Pixels per second squared for each m/s² of the reading. */
    private static final float PIXELS_PER_UNIT = 120f;
    private static final float BOUNCE = 0.5f;

    private final Map<View, float[]> velocities = new WeakHashMap<>();
    private float gravityX;
    private float gravityY;
    private boolean running;
    private long lastFrameNanos;

    public GravityView(Context context) {
        super(context);
    }

    public GravityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the gravity from an accelerometer reading in view axes; a reading without accuracy is ignored. */
    public void update(float x, float y, int accuracy) {
        if (accuracy <= 0) {
            return;
        }
        gravityX = x;
        gravityY = y;
    }

    public void start() {
        if (!running) {
            running = true;
            lastFrameNanos = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void stop() {
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        if (lastFrameNanos != 0) {
            float dt = Math.min((frameTimeNanos - lastFrameNanos) / 1e9f, 0.05f);
            for (int i = 0; i < getChildCount(); i++) {
                step(getChildAt(i), dt);
            }
        }
        lastFrameNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }

    private void step(View child, float dt) {
        float[] v = velocityOf(child);
        v[0] += gravityX * PIXELS_PER_UNIT * dt;
        v[1] += gravityY * PIXELS_PER_UNIT * dt;
        float maxX = (getWidth() - child.getWidth()) / 2f;
        float maxY = (getHeight() - child.getHeight()) / 2f;
        float tx = child.getTranslationX() + v[0] * dt;
        float ty = child.getTranslationY() + v[1] * dt;
        if (Math.abs(tx) > maxX) {
            tx = Math.signum(tx) * maxX;
            v[0] = -v[0] * BOUNCE;
        }
        if (Math.abs(ty) > maxY) {
            ty = Math.signum(ty) * maxY;
            v[1] = -v[1] * BOUNCE;
        }
        child.setTranslationX(tx);
        child.setTranslationY(ty);
    }

    private float[] velocityOf(View child) {
        float[] v = velocities.get(child);
        if (v == null) {
            v = new float[2];
            velocities.put(child, v);
        }
        return v;
    }
}
