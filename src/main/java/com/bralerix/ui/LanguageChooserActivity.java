package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;

import java.util.ArrayList;
import java.util.List;

/** Lists the keyboard's languages with a check box each; checking one enables it. */
public class LanguageChooserActivity extends BaseActivity {

    private List<KeyboardSubtype> subtypes;
    private ListView listView;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LanguageChooserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subtypes = KeyboardLanguageManager.getInstance().getSubtypes();
        List<String> names = new ArrayList<>();
        for (KeyboardSubtype subtype : subtypes) {
            names.add(subtype.getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        List<KeyboardSubtype> enabled = KeyboardLanguageManager.getInstance().getEnabledSubtypes();
        for (int i = 0; i < subtypes.size(); i++) {
            listView.setItemChecked(i, enabled.contains(subtypes.get(i)));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveChecked();
            }
        });
        setContentView(listView);
    }

    /** Saves the checked languages; the last one cannot be unchecked. */
    private void saveChecked() {
        List<KeyboardSubtype> checked = new ArrayList<>();
        SparseBooleanArray states = listView.getCheckedItemPositions();
        for (int i = 0; i < subtypes.size(); i++) {
            if (states.get(i)) {
                checked.add(subtypes.get(i));
            }
        }
        if (checked.isEmpty()) {
            for (KeyboardSubtype subtype : KeyboardLanguageManager.getInstance().getEnabledSubtypes()) {
                listView.setItemChecked(subtypes.indexOf(subtype), true);
            }
            return;
        }
        KeyboardLanguageManager.getInstance().setEnabledSubtypes(checked);
    }

    @Override
    public String getPageName() {
        return "LanguageChooser";
    }
}
