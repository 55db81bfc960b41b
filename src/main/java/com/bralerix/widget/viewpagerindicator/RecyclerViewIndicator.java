package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A horizontal tab strip over a pager, filled by an IndicatorAdapter. */
public class RecyclerViewIndicator extends RecyclerView {

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /** Selects the tab at position and scrolls it into view. */
    public void setCurrentItem(int position) {
        Adapter adapter = getAdapter();
        if (adapter instanceof IndicatorAdapter) {
            ((IndicatorAdapter) adapter).select(position);
        }
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            smoothScrollToPosition(position);
        }
    }
}
