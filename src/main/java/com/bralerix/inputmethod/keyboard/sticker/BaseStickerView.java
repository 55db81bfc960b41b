/*
 * A base view for local and online sticker lists that drives a RecyclerView through a
 * StickerAdapter. A subclass builds the adapter and starts a load; the results come back through
 * showStickers, which attaches the adapter, hands it the items and logs a result event. The scroll
 * state sets the adapter's idle flag, and adapters that skip image loads while scrolling rely on
 * it. reset reads the adapter's load timing and per-item results into kaeParams, then clears the
 * adapter and detaches it.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.SearchBaseView;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.keyboard.SupportAppItem;

import java.util.List;
import java.util.Map;

/**
 * 本地和图片贴纸的基类
 */

public abstract class BaseStickerView<T> extends SearchBaseView {

    /**
     * The constructor always overwrites this default with the source it is given, and showStickers
     * logs that value as "from".
     */
    private String source = "sticker_cg";
    protected StickerView.StickerInfo stickerInfo;

    public BaseStickerView(Context context, StickerView.StickerInfo stickerInfo, String source) {
        super(context);
        this.stickerInfo = stickerInfo;
        this.source = source;
    }

    public abstract boolean needsScrollListener();

    /**
     * The listener only reaches an adapter that already exists, so a call made before the adapter
     * is created has no effect.
     */
    public void setListener(StickerAdapter.StickerClickListener<T> listener) {
        if (getAdapter() != null) {
            getAdapter().setListener(listener);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (getAdapter() == null) {
            return;
        }
        // On idle the adapter is flagged and fully rebound, so items that were bound while
        // scrolling are bound again and can now load their images.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            getAdapter().idle = true;
            getAdapter().notifyDataSetChanged();
        } else {
            getAdapter().idle = false;
        }
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker";
    }

    @Override
    public void onRetry(ErrorView v) {
        // Only this view's own errorView triggers a reload; it shows the loading state and
        // restarts the load through showList.
        if (v.equals(errorView)) {
            hideError();
            showLoading();
            showList();
        }
    }

    public void showStickers(List<T> items) {
        hideProgress();
        hideError();
        // A null or empty result is shown as an error. Progress and any earlier error are hidden
        // first in both cases.
        if (items == null || items.size() == 0) {
            showError();
        } else {
            StickerAdapter<T> adapter = getAdapter();
            // Without an adapter the method returns quietly, leaving no list, error or progress on
            // screen.
            if (adapter == null) {
                return;
            }
            RecyclerView recyclerView = getRecyclerView();
            recyclerView.setVisibility(View.VISIBLE);
            if (needsScrollListener()) {
                // Only views whose adapter skips loading while scrolling need the idle tracking in
                // onScrollStateChanged.
                setOnScrollListener(this);
            } else {
                setOnScrollListener(null);
            }
            recyclerView.setAdapter(adapter);
            // The info is set before the items, so the rebind that setItems triggers already sees
            // it.
            adapter.setStickerInfo(stickerInfo);
            adapter.setItems(items);
            if (scrollToLast) {
                scrollToBottom();
            }
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("from", source);
            extras.put("input", stickerInfo.name);
            // The supported_app flag is added only when the info carries a SupportAppItem; this
            // base class always reports false.
            if (stickerInfo.extra instanceof SupportAppItem) {
                extras.put("supported_app", String.valueOf(isAppSupported()));
            }
            TraceLogger.logEvent(getContext(), "keyboard_sticker", "result_show", "item", extras);
        }
    }

    @Override
    public void showList() {
        super.showList();
        // With no info there is nothing to load, so an error is shown. Otherwise the list stays
        // hidden until showStickers makes it visible.
        if (stickerInfo == null) {
            showError();
        } else {
            getRecyclerView().setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        if (getAdapter() == null) {
            return;
        }
        if (kaeParams != null) {
            long loadTime = getAdapter().getLoadStartTime();
            // Both times come from elapsedRealtime. For example, a view load that started at 5000
            // and a first image ready at 5200 give "200".
            if (loadTime > 0 && loadStartTime > 0) {
                kaeParams.put("SessionTime_first_loaded", String.valueOf(loadTime - loadStartTime));
            }
            Map<String, Integer> loadResult = getAdapter().getLoadResults();
            if (loadResult != null && loadResult.size() > 0) {
                int totalCount = loadResult.size();
                int successCount = 0;
                int failCount = 0;

                // Status 2 counts as success and 3 as failure; any other status adds only to the
                // total. For example, {a:2, b:3, c:1} gives a load count of 3, 1 success and 1
                // failure.
                for (Integer status : loadResult.values()) {
                    if (status == 2) {
                        successCount++;
                    } else if (status == 3) {
                        failCount++;
                    }
                }
                // The counts go into a new extras object that replaces the one holding the
                // first-load time.
                kaeParams = EventTracker.newExtra();
                kaeParams.put("load_count", String.valueOf(totalCount))
                        .put("load_success_count", String.valueOf(successCount))
                        .put("load_failed_count", String.valueOf(failCount));
            }
        }
        // The metrics are read before this point because adapter.refresh below zeroes the start
        // time and replaces the results map.
        super.reset();
        getAdapter().refresh();
        getRecyclerView().setAdapter(null);
        clearImageCache();
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        StickerAdapter<T> adapter = getAdapter();
        if (adapter != null) {
            adapter.setColor(color);
        }
    }

    @Override
    public StickerAdapter<T> getAdapter() {
        // Returns null when the base class has no adapter yet; otherwise the adapter is cast to
        // the sticker adapter type that subclasses create.
        if (super.getAdapter() == null) {
            return null;
        }
        return (StickerAdapter<T>) super.getAdapter();
    }

    @Override
    protected void onEmptyState() {

    }

    public void setSide(int side) {
        // The new size applies at the next bind, since onBindViewHolder passes the current
        // itemSize to layoutItem.
        StickerAdapter<T> adapter = getAdapter();
        if (adapter != null) {
            adapter.setItemSize(side);
        }
    }

    public void setSpanCount(int count) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Only a grid layout manager has a span count; any other manager leaves this call without
        // effect.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(count);
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return getRecyclerView().getLayoutManager();
    }

    public boolean isAppSupported() {
        return false;
    }
}
