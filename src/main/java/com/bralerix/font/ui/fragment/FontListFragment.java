/*
 * Online font tab: requests the catalog from the font center, drops fonts already on the device
 * and hands the rest to an OnlineFontListAdapter in a grid whose promotion tile spans the full
 * row. Loading starts once the activity is created. Each resume asks the adapter to drop the font
 * whose detail screen was last opened if it is now downloaded, and destruction releases the
 * adapter's leftover download callbacks.
 */
package com.bralerix.font.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.font.ui.adapter.OnlineFontListAdapter;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.ui.fragment.CategoryFragment;
import com.bralerix.util2.LogUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FontListFragment extends CategoryFragment {

    private OnlineFontListAdapter adapter;

    /**
     * A null list shows the empty-data message, but only while the fragment still has a context;
     * results that arrive before onViewCreated created the adapter are dropped.
     */
    private synchronized void showFonts(List<Font> fonts) {
        if (fonts == null) {
            if (getContext() != null) {
                showError(getString(R.string.empty_data));
            }
            return;
        }
        if (adapter != null) {
            adapter.setFonts(fonts);
        }
    }

    public static FontListFragment newInstance() {
        return new FontListFragment();
    }

    @Override
    protected synchronized void loadFonts() {
        // The global build asks for the whole list across languages; otherwise a fixed category is
        // fetched from the server. Both answer to a callback that holds the fragment weakly.
        if (FeatureFlags.GLOBAL_FONTS) {
            FontCenter.getInstance().getAllFontListByLanguage(new FontListCallback(this), "All");
        } else {
            FontCenter.getInstance().getCateFontListFromServer(new FontListCallback(this), "180");
        }
    }

    @Override
    protected String getEventName() {
        return "font_online";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_font);
    }

    @Override
    protected int getSpanCount() {
        return 4;
    }

    @Override
    protected Drawable getIcon() {
        return ThemeInflater.getInstance((Context) getActivity())
                .getAppCompatDrawable(R.attr.ic_local_font);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFonts();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releaseCallbacks();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the font last opened from the list if it was downloaded meanwhile, for example on
        // its detail screen.
        if (adapter != null) {
            adapter.removePendingFont();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridLayoutManager layoutManager = new GridLayoutManager(
                getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_font_span_count));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OnlineFontListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.initView();

        // Promotion rows (type 2) use layoutManager.getSpanCount() as their span; font rows take one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getDataItemViewType(position);
                if (type == 2) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    private static class FontListCallback implements IHttpCallBack {

        /**
         * Held weakly so a slow request does not keep a destroyed fragment alive; each callback
         * checks it is still set and the fragment is not detached.
         */
        private WeakReference<FontListFragment> activityRef;

        public FontListCallback(FontListFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onErr(String s) {
            if (activityRef != null && activityRef.get() != null) {
                try {
                    if (!activityRef.get().isDetached()) {
                        activityRef.get().showError(s);
                    }
                } catch (Exception ex) {
                    LogUtil.logError(ex);
                }
            }
        }

        @Override
        public void onSuccess(Object obj) {
            if (activityRef != null && activityRef.get() != null) {
                try {
                    // The result is cast unchecked; a wrong type or any other failure is logged
                    // instead of crashing.
                    List<Font> originList = (List<Font>) obj;
                    List<com.xinmei365.fontsdk.bean.Font> fonts = FontCenter.getInstance().getFonts(originList);
                    List<com.xinmei365.fontsdk.bean.Font> downloadedFonts = FontCenter.getInstance().getDownloadedFonts();
                    List<com.xinmei365.fontsdk.bean.Font> filterDownloaded = new ArrayList<>();
                    // Keeps only fonts missing from the downloaded list: 20 fetched with 3 already
                    // downloaded leaves 17 rows.
                    for (int i = 0; i < fonts.size(); i++) {
                        if (!(downloadedFonts).contains(fonts.get(i))) {
                            filterDownloaded.add(fonts.get(i));
                        }
                    }
                    FontListFragment fontListFragment = activityRef.get();
                    // Read and checked again because the fragment may have been collected or
                    // detached while the list was filtered.
                    if (fontListFragment != null && !fontListFragment.isDetached()) {
                        fontListFragment.showFonts(filterDownloaded);
                    }
                } catch (Exception ex) {
                    LogUtil.logError(ex);
                }
            }
        }
    }
}
