package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/** The keyboard menu's theme grid: the themes on the device; a tap applies one. */
public class ThemeDragDropGrid extends SingleChoiceGrid {

    private final List<BaseKeyboardTheme> themes = new ArrayList<>();

    private ThemeDragDropGrid(Context context) {
        super(context, 3);
    }

    @Override
    void onPick(View view, int position) {
        ThemeManager.getInstance().applyTheme(themes.get(position), true);
    }

    public static ThemeDragDropGrid create(Context context, LatinIME ime) {
        return new ThemeDragDropGrid(context);
    }

    /** Reloads the themes and checks the current one. */
    public void onShow() {
        ThemeManager manager = ThemeManager.getInstance();
        themes.clear();
        themes.addAll(manager.getCustomThemes());
        themes.addAll(manager.getOnlineThemes());
        themes.addAll(manager.getInstalledThemes());
        themes.addAll(manager.getBuiltInThemes());
        adapter.clear();
        BaseKeyboardTheme current = manager.getTheme();
        for (int i = 0; i < themes.size(); i++) {
            adapter.add(themes.get(i).getThemeKey());
            if (current != null && current.getThemeKey() != null
                    && current.getThemeKey().equals(themes.get(i).getThemeKey())) {
                gridView.setItemChecked(i, true);
            }
        }
    }
}
