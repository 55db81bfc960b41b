package com.bralerix.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small view animations for buttons and loading indicators.
 */
public class ViewAnimUtils {

    /** Pulses started by setAnimated, so a later call can stop them. */
    private static final Map<View, Animator> PULSES = new WeakHashMap<>();

    /**
     * An endless 360 degree spin, one turn per second. Started at once when start is true.
     */
    public static ObjectAnimator createAnimator(View view, boolean start) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (start) {
            animator.start();
        }
        return animator;
    }

    /**
     * An endless pulse that grows the view to 110% and back. Started at once when start is true.
     */
    public static ObjectAnimator createPulseAnimator(View view, boolean start) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        if (start) {
            animator.start();
        }
        return animator;
    }

    /**
     * Starts a small up-and-down bounce, endless when repeat is true, and returns it so the caller
     * can cancel it.
     */
    public static ObjectAnimator startTranslateAnimation(View view, boolean repeat) {
        float distance = -6f * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, distance, 0f);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (repeat) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(200);
        }
        animator.start();
        return animator;
    }

    /**
     * Starts (true) or stops (false) an endless pulse on the view. Starting twice keeps one pulse.
     */
    public static void setAnimated(View view, boolean animated) {
        if (view == null) {
            return;
        }
        Animator running = PULSES.remove(view);
        if (running != null) {
            running.cancel();
        }
        if (animated) {
            PULSES.put(view, createPulseAnimator(view, true));
        } else {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    public static void applyAnimation(View view, boolean animated) {
        setAnimated(view, animated);
    }

    /**
     * Enables or disables the view and fades it to full or half opacity to match.
     */
    public static void setButtonEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.animate().alpha(enabled ? 1f : 0.5f).setDuration(200).setListener(null).start();
    }

    /**
     * With enable true the view shrinks slightly while pressed; clicks still reach it. False
     * removes that touch listener.
     */
    public static void setPressAnimation(View view, boolean enable) {
        if (view == null) {
            return;
        }
        if (!enable) {
            view.setOnTouchListener(null);
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).setListener(null).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(null).start();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Fades the view in (made visible first) or out (gone at the end).
     */
    public static void animateVisible(final View view, boolean visible) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(300).setListener(null).start();
        } else {
            view.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /**
     * Fades the view out over 300 ms, then hides it (GONE) and restores its alpha. listener
     * receives the animator's callbacks.
     */
    public static void fadeOut(final View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * A quick press feedback: the view shrinks to 90% and comes back within 150 ms. listener, when
     * not null, receives the animator's callbacks.
     */
    public static void playClickAnimation(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f));
        animator.setDuration(150);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void playClickAnim(View view) {
        playClickAnimation(view, null);
    }
}
