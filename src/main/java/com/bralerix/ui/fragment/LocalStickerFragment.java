package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** Lists the sticker groups the user has added. */
public class LocalStickerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        List<Sticker2.StickerGroup> groups = StickerManager.getInstance().loadAllGroups(inflater.getContext());
        if (groups != null) {
            for (Sticker2.StickerGroup group : groups) {
                names.add(group.name);
            }
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
