package com.bralerix.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bralerix.ui.BaseFragment;
import com.bralerix.widget.UltimateRecyclerView;

/**
 * A tab of a store page: a grid of getSpanCount() columns, with an error text shown in its place
 * by showError; a tap on the error text hides it and loads again through loadFonts(). A tab has a
 * title and may have an icon, a key and a type.
 */
public abstract class CategoryFragment extends BaseFragment {

    protected UltimateRecyclerView recyclerView;
    private TextView errorView;

    /** The tab's title. */
    public abstract String getTitle();

    /** The tab's icon, null for none. */
    protected Drawable getIcon() {
        return null;
    }

    /** Same as getIcon, for tabs that override this name. */
    protected Drawable getTabIcon() {
        return getIcon();
    }

    /** The kind of content of the tab. */
    protected int getTabType() {
        return 0;
    }

    /** The tab's name in analytics. */
    protected String getEventName() {
        return null;
    }

    /** Same as getEventName, for tabs that override this name. */
    protected String getTabKey() {
        return getEventName();
    }

    /** Columns of the grid. */
    protected int getSpanCount() {
        return 1;
    }

    /** Loads (again) what the tab shows. */
    protected void loadFonts() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        recyclerView = new UltimateRecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), getSpanCount()));
        root.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        errorView = new TextView(inflater.getContext());
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.showProgress();
                loadFonts();
            }
        });
        root.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Shows message in place of the grid. */
    public void showError(String message) {
        if (errorView == null) {
            return;
        }
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
