package com.android.inputmethod.latin.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Attention animations for call-to-action views.
 */
public final class AttentionAnimations {
    private static final long PULSE_DURATION = 600L;
    private static final float PULSE_SCALE = 1.06f;

    private AttentionAnimations() {
    }

    /**
     * Pulses the view (grows and shrinks back) repeatCount times on a hardware layer, then
     * restores its layer type. listener, when given, hears the whole run. A null view is ignored.
     */
    public static void pulse(final View view, final int repeatCount,
            final Animator.AnimatorListener listener) {
        if (view == null || repeatCount <= 0) {
            return;
        }
        final int oldLayerType = view.getLayerType();
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, PULSE_SCALE, 1f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, PULSE_SCALE, 1f);
        // Repeats come after the first run, so repeatCount runs need repeatCount - 1 repeats.
        scaleX.setRepeatCount(repeatCount - 1);
        scaleY.setRepeatCount(repeatCount - 1);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatMode(ValueAnimator.RESTART);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(PULSE_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(oldLayerType, null);
            }
        });
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
