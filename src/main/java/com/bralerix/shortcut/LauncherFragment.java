/*
 * Shows a three-column grid of recommended items fetched from the server, keeping only entries
 * whose package is not already on the device. onViewCreated builds the RecyclerView and its
 * ThemeStoreAdapter first, then starts loadRecommends. That method's asynchronous callback filters
 * the response and appends the remaining entries to that same adapter. The adapter field is shared
 * between view setup and the network callback, so the request must start only after the adapter
 * exists.
 */
package com.bralerix.shortcut;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.Recommend;
import com.bralerix.model.app.RecommendList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.util2.PackageUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class LauncherFragment extends BaseFragment {

    private ThemeStoreAdapter adapter;
    private RecyclerView recyclerView;

    public static LauncherFragment newInstance() {
        return new LauncherFragment();
    }

    /**
     * Each kept entry needs a non-null record whose package name is non-empty and not installed.
     * When FeatureFlags.CHECK_LOCAL_THEMES is on, ThemeManager must also not report it as an
     * installed online theme.
     */
    private void loadRecommends() {
        // fetch the recommend list and show the entries that are not installed yet
        RequestManager.getInstance().getApi().fetchRecommendList("mA1cfrwpx1")
                .enqueue(new RequestManager.RequestCallback<ResultData<RecommendList>>() {
                    @Override
                    public void success(Response<ResultData<RecommendList>> httpResult,
                            ResultData<RecommendList> result) {
                        // The reply can arrive after the fragment has left its activity. A
                        // detached fragment, or a missing or empty list, ends the callback without
                        // touching the adapter.
                        if (getActivity() == null || !isAdded() || result == null
                                || result.data == null
                                || result.data.recommendList == null
                                || result.data.recommendList.isEmpty()) {
                            return;
                        }
                        List<Recommend> recommendList = new ArrayList<>();
                        for (Recommend recommend : result.data.recommendList) {
                            if (recommend != null && !TextUtils.isEmpty(recommend.pkgName)
                                    && !PackageUtil.isPackageInstalled(getActivity(),
                                    recommend.pkgName)
                                    && (!FeatureFlags.CHECK_LOCAL_THEMES || !ThemeManager.getInstance().isOnlineThemeInstalled(recommend.pkgName))) {
                                recommendList.add(recommend);
                            }
                        }
                        // Appends rather than replaces. An empty filtered list still reaches the
                        // adapter and only triggers a refresh.
                        adapter.addRecommends(recommendList);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_store, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_content_themes);
        adapter = new ThemeStoreAdapter();
        // The same column count of 3 is passed to ThemeSpacingDecoration below, together with a
        // spacing read from a dimension resource and truncated to whole pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        recyclerView.addItemDecoration(new ThemeSpacingDecoration(
                3,
                (int) getResources().getDimension(R.dimen.main_title_margin_left)));
        recyclerView.setAdapter(adapter);

        // Runs last, so the adapter that the callback writes into is already attached.
        loadRecommends();
    }
}
