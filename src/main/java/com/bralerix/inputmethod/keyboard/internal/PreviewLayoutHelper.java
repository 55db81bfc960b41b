package com.bralerix.inputmethod.keyboard.internal;

import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;

/**
 * Highlights the key a pointer was just released from, fading out over a short time, on the
 * preview overlay.
 */
public class PreviewLayoutHelper {
    private static final long FADE_DURATION = 150;
    private static final int HIGHLIGHT_ALPHA = 64;

    private final PreviewPlacerView placer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float cornerRadius;
    private ValueAnimator fade;
    private int alpha;
    private int keyboardWidth;
    private int keyboardHeight;

    /**
     * @param attrs the keyboard view's attributes; read while the caller holds them
     */
    public PreviewLayoutHelper(PreviewPlacerView placer, TypedArray attrs) {
        this.placer = placer;
        this.cornerRadius = 4 * placer.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
    }

    void setKeyboardSize(int width, int height) {
        keyboardWidth = width;
        keyboardHeight = height;
    }

    /**
     * Starts the highlight over the tracker's key; a tracker without a key clears it.
     */
    public void updatePreview(KeyboardLayoutUtils tracker) {
        Key key = tracker == null ? null : tracker.getKey();
        if (key == null || key.getWidth() <= 0 || key.getHeight() <= 0) {
            clear();
            return;
        }
        bounds.set(key.getX(), key.getY(), key.getX() + key.getWidth(), key.getY() + key.getHeight());
        if (keyboardWidth > 0 && keyboardHeight > 0
                && !bounds.intersect(0, 0, keyboardWidth, keyboardHeight)) {
            clear();
            return;
        }
        if (fade != null) {
            fade.cancel();
        }
        fade = ValueAnimator.ofInt(HIGHLIGHT_ALPHA, 0);
        fade.setDuration(FADE_DURATION);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                alpha = (int) animator.getAnimatedValue();
                placer.invalidate();
            }
        });
        alpha = HIGHLIGHT_ALPHA;
        fade.start();
    }

    public void clear() {
        if (fade != null) {
            fade.cancel();
            fade = null;
        }
        alpha = 0;
        placer.invalidate();
    }

    void draw(Canvas canvas) {
        if (alpha <= 0) {
            return;
        }
        paint.setAlpha(alpha);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
}
