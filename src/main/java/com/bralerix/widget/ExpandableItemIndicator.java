package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The arrow of an expandable section header: it points down while the section is expanded and
 * right while collapsed. Its drawable is the child view given in the layout.
 */
public class ExpandableItemIndicator extends FrameLayout {

    private static final long ROTATE_DURATION = 200;

    public ExpandableItemIndicator(Context context) {
        super(context);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandedState(boolean isExpanded, boolean animate) {
        float rotation = isExpanded ? 90f : 0f;
        animate().cancel();
        if (animate) {
            animate().rotation(rotation).setDuration(ROTATE_DURATION).start();
        } else {
            setRotation(rotation);
        }
    }
}
