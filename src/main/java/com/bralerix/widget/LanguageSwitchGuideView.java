package com.bralerix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralerix.util2.PrefUtils;

/**
 * A one-time hint laid over the keyboard telling that a swipe on the space bar switches the
 * language. It is shown once: when attached it records "language_switch_guide_showed", and a tap
 * dismisses it. isShowing is true while one is attached.
 */
public class LanguageSwitchGuideView extends FrameLayout {

    public static boolean isShowing = false;

    private static final long FADE_DURATION = 200;

    public LanguageSwitchGuideView(Context context) {
        this(context, null);
    }

    public LanguageSwitchGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(context);
        hint.setText("Swipe the space bar to switch languages");
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss(true);
            }
        });
    }

    /** Removes the hint, fading it out when animate is true. */
    public void dismiss(boolean animate) {
        if (getParent() == null) {
            return;
        }
        if (animate) {
            animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    removeSelf();
                }
            }).start();
        } else {
            removeSelf();
        }
    }

    private void removeSelf() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isShowing = true;
        PrefUtils.putBoolean(getContext(), "language_switch_guide_showed", true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isShowing = false;
    }
}
