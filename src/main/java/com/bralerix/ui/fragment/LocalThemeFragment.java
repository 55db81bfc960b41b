package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.adapter.ThemeExpandableAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.mittit.coolkeyboard.emoji.R;

/**
 * The themes on the device in ThemeExpandableAdapter's sections (promotion, custom, downloaded,
 * installed). A tap applies a theme; in edit mode a custom theme can be edited or deleted.
 */
public class LocalThemeFragment extends BaseFragment {

    private ThemeExpandableAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme list may be opened before the keyboard has ever loaded it.
        ThemeManager.getInstance().initialize(getContext());
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        RecyclerViewExpandableItemManager manager = new RecyclerViewExpandableItemManager(null);
        adapter = new ThemeExpandableAdapter(new String[]{"Super Keyboard", getString(R.string.customized),
                getString(R.string.group_name_down), getString(R.string.title_theme)}, manager);
        recyclerView.setAdapter(manager.createWrappedAdapter(adapter));
        manager.attachRecyclerView(recyclerView);
        adapter.refresh();
        return recyclerView;
    }

    @Override
    public void setEditMode(boolean edit) {
        if (adapter != null) {
            adapter.setEditMode(edit);
            adapter.notifyDataSetChanged();
        }
    }
}
