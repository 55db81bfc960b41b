package com.bralerix.inputmethod.keyboard.voice.anim;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Small view animations shared by the keyboard's tips.
 */
public class AnimationHelper {

    private static AnimationHelper instance;

    public static synchronized AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper();
        }
        return instance;
    }

    private AnimationHelper() {
    }

    /**
     * Makes the view visible and fades it in while it grows from 80% to full size, after
     * startDelay, over duration milliseconds.
     */
    public void animateShow(View view, long startDelay, long duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(startDelay)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
