package com.android.inputmethod.latin.suggestions.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container of the expanded suggestion panel that reports every touch-down inside it before its
 * children handle the touch.
 */
public class TouchDownView extends FrameLayout {

    /** Told about each touch-down inside the view. */
    public interface OnTouchDownListener {
        void onTouchDown(MotionEvent event);
    }

    private OnTouchDownListener touchDownListener;

    public TouchDownView(Context context) {
        super(context);
    }

    public TouchDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchDownListener(OnTouchDownListener listener) {
        this.touchDownListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchDownListener != null) {
            touchDownListener.onTouchDown(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
