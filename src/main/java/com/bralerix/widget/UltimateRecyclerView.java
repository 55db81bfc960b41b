package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list with a progress spinner and a retry button over it. showProgress hides the list until
 * the adapter reports data, or until initView shows it.
 */
public class UltimateRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final ProgressBar progressBar;
    private final TextView retryButton;
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            initView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            initView();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        retryButton = new TextView(context);
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setVisibility(GONE);
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    /** Turns the change (cross-fade) animation of updated items on or off. */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(supportsChangeAnimations);
        }
    }

    /** Shows the spinner in place of the list. */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        recyclerView.setVisibility(INVISIBLE);
    }

    /** Shows the list and hides the spinner. */
    public void initView() {
        progressBar.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /** Shows a button with text in place of the list; a tap on it runs onRetry. */
    public void showRetryButton(String text, OnClickListener onRetry) {
        retryButton.setText(text);
        retryButton.setOnClickListener(onRetry);
        retryButton.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        recyclerView.setVisibility(INVISIBLE);
    }

    /** Same as showRetryButton. */
    public void showError(String text, OnClickListener onRetry) {
        showRetryButton(text, onRetry);
    }
}
