package com.bralerix.sound.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Root view of a try screen. When the soft keyboard, once shown over the screen, is hidden again,
 * the view finishes its activity. The keyboard counts as shown while the view is more than a
 * quarter shorter than its full height.
 */
public class AutoFinishView extends FrameLayout {

    private WeakReference<Activity> activityRef;
    private int fullHeight;
    private boolean keyboardShown;

    public AutoFinishView(Context context) {
        super(context);
    }

    public AutoFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivityRef(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > fullHeight) {
            fullHeight = h;
        }
        if (fullHeight - h > fullHeight / 4) {
            keyboardShown = true;
        } else if (keyboardShown) {
            keyboardShown = false;
            Activity activity = activityRef == null ? null : activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
