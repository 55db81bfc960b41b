package com.bralerix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A button with a light band that sweeps across it, repeatCount more times after the first. */
public class FlashButton extends AppCompatTextView {

    private static final long FLASH_DURATION = 1200;

    private final Paint flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int repeatCount;
    private float flashX = -1f;

    public FlashButton(Context context) {
        super(context);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How many times the sweep repeats after the first; -1 repeats until reset. */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void startFlash() {
        resetFlash();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FLASH_DURATION);
        animator.setRepeatCount(repeatCount < 0 ? ValueAnimator.INFINITE : repeatCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flashX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops the sweep and removes the band. */
    public void resetFlash() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        flashX = -1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flashX < 0f || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        float left = -band + flashX * (getWidth() + band);
        flashPaint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, 0x80FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, getHeight(), flashPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        resetFlash();
        super.onDetachedFromWindow();
    }
}
