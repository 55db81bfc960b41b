package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bumptech.glide.Glide;

/**
 * A list of search or sticker results with a loading spinner and an error view over it.
 * Subclasses make the adapter and layout manager; {@link #showList()} attaches them and asks
 * {@link #onEmptyState()} to load when the adapter has nothing yet.
 */
public abstract class SearchBaseView extends FrameLayout
        implements ErrorView.ErrorListener {

    /**
     * An adapter that can drop its items and load state.
     */
    public interface Refreshable {
        void refresh();
    }

    protected final RecyclerView recyclerView;
    protected final ErrorView errorView;
    private final ProgressBar progressBar;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private SearchBaseView scrollStateListener;
    /**
     * Passed to the adapters when they are made; the sticker grids take it as their cell size.
     */
    protected int color;
    /**
     * Load stats of the current list, reported by {@link #reset()}.
     */
    protected EventTracker.EventExtras kaeParams;
    /**
     * When the current load started, on the elapsedRealtime clock.
     */
    protected long loadStartTime;
    /**
     * Scroll to the last item once items are shown.
     */
    protected boolean scrollToLast;

    public SearchBaseView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        errorView = new ErrorView(context);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(rv, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                onRecyclerScrolled(rv, dy);
            }
        });
    }

    public abstract RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context);

    public abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    /**
     * The layout name used in analytics.
     */
    protected abstract String getKAELayout();

    /**
     * Called by {@link #showList()} when the adapter has no items: load them.
     */
    protected abstract void onEmptyState();

    /**
     * Called once, after the adapter and layout manager are set on the list.
     */
    public void attachAdapter() {
    }

    public void onRecyclerScrolled(RecyclerView recyclerView, int dy) {
    }

    /**
     * Called on the view given to {@link #setOnScrollListener} when the list's scroll state
     * changes.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    public void setOnScrollListener(SearchBaseView listener) {
        scrollStateListener = listener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    /**
     * Makes the adapter on first use, puts it on the list and, when it is empty, asks the
     * subclass to load.
     */
    public void showList() {
        if (adapter == null) {
            adapter = createAdapter(getContext());
            recyclerView.setLayoutManager(createLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            attachAdapter();
        } else if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setVisibility(VISIBLE);
        if (adapter.getItemCount() == 0) {
            onEmptyState();
        }
    }

    /**
     * Reports the load stats gathered for the current list, then clears them.
     */
    public void reset() {
        if (kaeParams != null && kaeParams.getBundle().size() > 0) {
            TraceLogger.logTimingEvent(getContext(), getKAELayout(), "load_time", "page", kaeParams);
        }
        kaeParams = null;
        loadStartTime = 0;
    }

    /**
     * Takes the adapter off the list, so its cells are recycled.
     */
    public void release() {
        recyclerView.setAdapter(null);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void scrollToBottom() {
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    protected void clearImageCache() {
        Glide.get(getContext()).clearMemory();
    }

    protected void showLoading() {
        errorView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Shows the list as it is, without the spinner or the error.
     */
    protected void showRecycler() {
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    protected void hideError() {
        errorView.setVisibility(GONE);
    }

    /**
     * Shows the error without a retry button.
     */
    protected void showError() {
        progressBar.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        errorView.show(null);
    }

    protected void showErrorWithRetry() {
        progressBar.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        errorView.show(this);
    }

    @Override
    public void onRetry(ErrorView view) {
        onErrorRetry(view);
    }

    /**
     * Retry from the error view: loads the list again.
     */
    protected void onErrorRetry(ErrorView errorView) {
        hideError();
        showLoading();
        showList();
    }
}
