package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutItemAdapter;
import com.bralerix.util.LayoutEntryBuilder;
import com.mittit.coolkeyboard.emoji.R;

import retrofit2.Response;

/** The store home: the server's layout sections (home/page) through LayoutItemAdapter. */
public class HomeFragment extends CategoryFragment {

    private LayoutItemAdapter adapter;

    @Override
    public String getTitle() {
        return getString(R.string.title_theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new LayoutItemAdapter(inflater.getContext(), "home", "home");
        adapter.setOnItemClickListener(new LayoutItemAdapter.DefaultItemClickHandler("home"));
        recyclerView.setAdapter(adapter);
        recyclerView.showProgress();
        loadFonts();
        return view;
    }

    @Override
    protected void loadFonts() {
        RequestManager.getInstance().getApi().getHomePage().enqueue(new RequestManager.RequestCallback<ResultData<LayoutList>>() {
            @Override
            public void success(Response<ResultData<LayoutList>> response, ResultData<LayoutList> body) {
                adapter.replaceItems(LayoutEntryBuilder.buildLayoutEntries(body.data.layoutList, getSpanCount(), "home"));
            }
        });
    }
}
