package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Holds a native ad. Once an ad has filled it, a tap on the ad is logged as an "ad_click" of the
 * page given by setSource; the tap still reaches the ad.
 */
public class AdViewLayout extends FrameLayout {

    private boolean hasFilled;
    private String source;

    public AdViewLayout(Context context) {
        super(context);
    }

    public AdViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFilled(boolean hasFilled) {
        this.hasFilled = hasFilled;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (hasFilled && source != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            TraceLogger.logEvent(getContext(), source, "ad_click", "item");
        }
        return false;
    }
}
