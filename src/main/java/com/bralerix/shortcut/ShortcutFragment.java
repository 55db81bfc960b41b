/*
 * Hosts a two-column grid of theme Items and drives its paging. onViewCreated builds the adapter,
 * the grid and the spacing, installs a ShortcutThemePresenter as the loader and requests the first
 * page. The presenter calls onThemesLoaded with its accumulated list, and each time scrolling
 * comes to rest on the last item, the next page is requested.
 */
package com.bralerix.shortcut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.ui.BaseFragment;

import java.util.List;

public class ShortcutFragment extends BaseFragment implements ShortcutCallbacks.ThemeListCallback {

    private RecyclerView recyclerView;
    private ShortcutAdapter adapter;
    private ShortcutCallbacks.PagingCallback loadListener;

    public static ShortcutFragment newInstance() {
        return new ShortcutFragment();
    }

    /**
     * A null argument installs the default presenter bound to this fragment; onViewCreated calls
     * this with null, so a listener set earlier is replaced there.
     */
    public void setLoadListener(ShortcutCallbacks.PagingCallback loadListener) {
        if (loadListener == null) {
            this.loadListener = new ShortcutThemePresenter(this);
        } else {
            this.loadListener = loadListener;
        }
    }

    /**
     * Needs onViewCreated to have run, since the adapter is created there.
     */
    @Override
    public void onThemesLoaded(List<Item> list) {
        adapter.updateItems(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_content_themes);
        adapter = new ShortcutAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The span count of 2 given here must equal the grid's span count, or the decoration picks
        // the wrong columns.
        recyclerView.addItemDecoration(new ThemeSpacingDecoration(2, getResources().getDimensionPixelSize(R.dimen.main_title_margin_left)));
        recyclerView.addOnScrollListener(scrollListener);

        // The loader must exist before reload is called on the next line.
        setLoadListener(null);
        loadListener.reload();
    }

    /**
     * Listening user scrolling action and trying to {@link ShortcutCallbacks.PagingCallback#loadMore()}
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast relies on the GridLayoutManager installed in onViewCreated.
            GridLayoutManager llm = (GridLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPos = llm.findLastVisibleItemPosition();
            if (adapter != null
                    && loadListener != null) {
                // Loads more only once scrolling stops at the last item: with 50 items and the
                // last visible position 49, 49+1==50 triggers loadMore. With an empty grid, the
                // position is -1 (NO_POSITION), so -1+1==0 matches a count of 0 and also triggers
                // loadMore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPos + 1 == adapter.getItemCount()) {
                    loadListener.loadMore();
                }
            }
        }
    };
}
