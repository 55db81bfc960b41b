/*
 * Card view whose corner radius follows its measured height. Every measure pass recomputes the
 * radius, so the ends stay fully rounded even when the height changes. The shorter constructors go
 * through the masked one to supply null attributes and a zero default style.
 */
package com.drarino.appkit;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * {@link CardView} subclass that sets its radius to half its height on Lollipop+ devices so that the view has round edges.
 */
public final class RoundEdgeCardView extends CardView {

    public RoundEdgeCardView(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public RoundEdgeCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public RoundEdgeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public RoundEdgeCardView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This runs after super.onMeasure so that the height from this pass is used; a card 48
            // px tall gets a 24 px radius.
            setRadius(((float) getMeasuredHeight()) / 2.0f);
        }
    }
}
