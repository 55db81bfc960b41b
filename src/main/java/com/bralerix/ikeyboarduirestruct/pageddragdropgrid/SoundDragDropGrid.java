package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.sound.ui.fragment.SoundLocalFragment;

import java.util.ArrayList;
import java.util.List;

/** The keyboard menu's sound grid: the key sounds on the device; a tap makes one the key sound. */
public class SoundDragDropGrid extends SingleChoiceGrid {

    private final Context context;
    private final List<Sound> sounds = new ArrayList<>();

    private SoundDragDropGrid(Context context) {
        super(context, 3);
        this.context = context;
    }

    @Override
    void onPick(View view, int position) {
        KeyboardSettings.setKeySoundName(context.getApplicationContext(), sounds.get(position).pkgName);
        SoundLocalFragment.applyKeySound(sounds.get(position));
    }

    public static SoundDragDropGrid create(Context context) {
        return new SoundDragDropGrid(context);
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
