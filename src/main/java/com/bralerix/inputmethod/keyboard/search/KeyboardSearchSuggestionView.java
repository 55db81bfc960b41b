/*
 * A frame layout that inflates its search suggestion layout into itself and keeps a reference to
 * the tips child found in it. Both constructors go through init, so the reference is looked up
 * before any click can arrive. As a click listener, a click it receives hides that tips child
 * while it is visible.
 */
package com.bralerix.inputmethod.keyboard.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mittit.coolkeyboard.emoji.R;

public class KeyboardSearchSuggestionView extends android.widget.FrameLayout
        implements View.OnClickListener {

    private View tipsView;
    private Context context;
    private int status;

    public KeyboardSearchSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardSearchSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated children directly under this frame
        // layout, so findViewById on the next line can search them.
        LayoutInflater.from(context).inflate(R.layout.kb_search_suggestion_view_layout, this);
        tipsView = findViewById(R.id.kb_search_sug_tips);
    }

    @Override
    public void scheduleLayoutAnimation() {
        super.scheduleLayoutAnimation();
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index,
            int count) {
        super.attachLayoutAnimationParameters(child, params, index, count);
    }

    @Override
    public void onClick(View v) {
        // The null check covers a layout that has no child with the tips id, because findViewById
        // returns null in that case.
        if (tipsView != null && tipsView.getVisibility() == VISIBLE) {
            tipsView.setVisibility(GONE);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
