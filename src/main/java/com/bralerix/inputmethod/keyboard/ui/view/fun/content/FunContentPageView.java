package com.bralerix.inputmethod.keyboard.ui.view.fun.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.views.ErrorView;

import java.util.List;

/**
 * One page of a fun tab: the item list of one category, with loading, error and empty states. The
 * page builds its own children, so its layout only needs the root element.
 */
public class FunContentPageView extends FrameLayout {

    private KikaRecyclerView recyclerView;
    private ProgressBar loadingView;
    private ErrorView errorView;

    public FunContentPageView(Context context) {
        super(context);
        init(context);
    }

    public FunContentPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        recyclerView = new KikaRecyclerView(context);
        recyclerView.setHasFixedSize(true);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = new ErrorView(context);
        addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        errorView.setVisibility(View.GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRecyclerViewLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Hands the items to the list's adapter, which must be a KikaRecyclerView.ItemAdapter of
     * FunItemModel; with any other adapter the items are dropped.
     */
    @SuppressWarnings("unchecked")
    public void setDataList(List<FunItemModel> items) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof KikaRecyclerView.ItemAdapter) {
            ((KikaRecyclerView.ItemAdapter<FunItemModel>) adapter).setItems(items);
        }
    }

    /**
     * Redraws the list with the adapter's current items.
     */
    public void refresh() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaches the adapter, so the shared adapter of the category no longer holds this page.
     */
    public void release() {
        recyclerView.setAdapter(null);
    }

    public void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.showMessage(R.string.gif_search_no_result);
    }

    public void showError(ErrorView.ErrorListener listener) {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.show(listener);
    }
}
