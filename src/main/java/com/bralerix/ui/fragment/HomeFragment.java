package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.ApiService;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutItemAdapter;
import com.bralerix.util.LayoutEntryBuilder;
import com.mittit.coolkeyboard.emoji.R;

import retrofit2.Response;

/**
 * A store page of the server's layout sections through LayoutItemAdapter: the store home
 * (home/page) at the location "home", the theme store (home/theme/page) at "theme_online".
 */
public class HomeFragment extends CategoryFragment {

    private static final String ARG_LOCATION = "location";

    private LayoutItemAdapter adapter;

    public static HomeFragment newInstance(String location) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }

    private String getLocation() {
        return getArguments() != null ? getArguments().getString(ARG_LOCATION, "home") : "home";
    }

    @Override
    public String getTitle() {
        return getString("home".equals(getLocation()) ? R.string.title_home : R.string.title_theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new LayoutItemAdapter(inflater.getContext(), getLocation(), getLocation());
        adapter.setOnItemClickListener(new LayoutItemAdapter.DefaultItemClickHandler(getLocation()));
        recyclerView.setAdapter(adapter);
        recyclerView.showProgress();
        loadFonts();
        return view;
    }

    @Override
    protected void loadFonts() {
        ApiService api = RequestManager.getInstance().getApi();
        ("home".equals(getLocation()) ? api.getHomePage() : api.getThemePage()).enqueue(new RequestManager.RequestCallback<ResultData<LayoutList>>() {
            @Override
            public void success(Response<ResultData<LayoutList>> response, ResultData<LayoutList> body) {
                adapter.replaceItems(LayoutEntryBuilder.buildLayoutEntries(body.data.layoutList, getSpanCount(), getLocation()));
            }
        });
    }
}
