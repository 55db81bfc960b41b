package com.bralerix.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralerix.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** Lists the installed "Mushroom" apps, the text tools keyboards can call with ACTION_INTERCEPT. */
public class LocalMushroomFragment extends BaseFragment {

    private static final String ACTION_INTERCEPT = "com.adamrocker.android.simeji.ACTION_INTERCEPT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PackageManager pm = inflater.getContext().getPackageManager();
        Intent intent = new Intent(ACTION_INTERCEPT).addCategory("com.adamrocker.android.simeji.REPLACE");
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            names.add(String.valueOf(info.loadLabel(pm)));
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
