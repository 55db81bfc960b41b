package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.sound.ui.fragment.SoundLocalFragment;

import java.util.ArrayList;
import java.util.List;

/** The keyboard menu's sound grid: the key sounds on the device; a tap makes one the key sound. */
public class SoundDragDropGrid {

    private final Context context;
    private final GridView gridView;
    private final ArrayAdapter<String> adapter;
    private final List<Sound> sounds = new ArrayList<>();

    private SoundDragDropGrid(Context context) {
        this.context = context;
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardSettings.setKeySoundName(SoundDragDropGrid.this.context.getApplicationContext(),
                        sounds.get(position).pkgName);
                SoundLocalFragment.applyKeySound(sounds.get(position));
            }
        });
    }

    public static SoundDragDropGrid create(Context context) {
        return new SoundDragDropGrid(context);
    }

    public View getView() {
        return gridView;
    }

    /** Reloads the sounds. */
    public void onShow() {
        sounds.clear();
        sounds.addAll(SoundManager.getInstance().getSounds());
        adapter.clear();
        for (Sound sound : sounds) {
            adapter.add(TextUtils.isEmpty(sound.name) ? sound.pkgName : sound.name);
        }
        onSelect();
    }

    /** Checks the current key sound. */
    public void onSelect() {
        String current = KeyboardSettings.getKeySoundName(context, "");
        for (int i = 0; i < sounds.size(); i++) {
            if (TextUtils.equals(current, sounds.get(i).pkgName)) {
                gridView.setItemChecked(i, true);
            }
        }
    }
}
