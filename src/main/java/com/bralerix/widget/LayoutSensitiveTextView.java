package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view that tells a callback its size once laid out, so the text can be fitted to it. */
public class LayoutSensitiveTextView extends AppCompatTextView {

    public interface LayoutCallback {
        /** availableWidth is the width left for text inside the padding. */
        void onLayout(int availableWidth, int height);
    }

    private LayoutCallback layoutCallback;

    public LayoutSensitiveTextView(Context context) {
        super(context);
    }

    public LayoutSensitiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutCallback(LayoutCallback callback) {
        this.layoutCallback = callback;
    }

    /** The callback runs only when the size changes, so text it sets does not call it again. */
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutCallback != null && w > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (layoutCallback != null) {
                        layoutCallback.onLayout(w - getPaddingLeft() - getPaddingRight(), h);
                    }
                }
            });
        }
    }
}
