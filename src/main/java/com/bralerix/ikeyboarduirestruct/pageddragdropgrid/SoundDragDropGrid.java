package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.sound.ui.fragment.SoundLocalFragment;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard menu's sound grid: the key sounds the Sound tab (SoundLocalFragment) offers, in its
 * order and under its names; a tap makes one the key sound.
 */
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

    /**
     * Reloads the sounds: the theme's sound when the theme has one, the installed packs under
     * their app names, Sound Off and Default, then the built-in sounds.
     */
    public void onShow() {
        sounds.clear();
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme != null && theme.isPreviewable()) {
            sounds.add(sound("Theme.Sound", context.getString(R.string.title_theme), 4));
        }
        PackageManager pm = context.getPackageManager();
        for (Sound pack : SoundManager.getInstance().getSounds()) {
            try {
                pack.name = pm.getApplicationLabel(pm.getApplicationInfo(pack.pkgName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // keeps the name it had, as the Sound tab does
            }
            sounds.add(pack);
        }
        for (String name : new String[] {"Sound Off", "Default"}) {
            sounds.add(sound(name, name, 1));
        }
        for (String name : context.getResources().getStringArray(R.array.inner_sounds_name_list)) {
            sounds.add(sound(name, name, 2));
        }
        adapter.clear();
        for (Sound sound : sounds) {
            adapter.add(TextUtils.isEmpty(sound.name) ? sound.pkgName : sound.name);
        }
        onSelect();
    }

    private static Sound sound(String pkgName, String name, int type) {
        Sound sound = new Sound();
        sound.pkgName = pkgName;
        sound.name = name;
        sound.type = type;
        return sound;
    }

    /** Checks the current key sound, the first one its stored name ends with, as the Sound tab does. */
    public void onSelect() {
        String current = KeyboardSettings.getKeySoundName(context, "Sound Off");
        gridView.clearChoices();
        for (int i = 0; i < sounds.size(); i++) {
            if (current.endsWith(sounds.get(i).pkgName)) {
                gridView.setItemChecked(i, true);
                break;
            }
        }
    }
}
