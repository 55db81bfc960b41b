package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** Lists the emoji styles on the device. */
public class LocalEmojiFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (Emoji emoji : EmojiPackageManager.getInstance().getEmojis()) {
            names.add(emoji.name != null ? emoji.name : emoji.pkgName);
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
