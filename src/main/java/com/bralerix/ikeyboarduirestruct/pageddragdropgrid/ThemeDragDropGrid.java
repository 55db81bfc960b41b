package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/** The keyboard menu's theme grid: the themes on the device; a tap applies one. */
public class ThemeDragDropGrid {

    private final GridView gridView;
    private final ArrayAdapter<String> adapter;
    private final List<BaseKeyboardTheme> themes = new ArrayList<>();

    private ThemeDragDropGrid(Context context) {
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeManager.getInstance().applyTheme(themes.get(position), true);
            }
        });
    }

    public static ThemeDragDropGrid create(Context context, LatinIME ime) {
        return new ThemeDragDropGrid(context);
    }

    public View getView() {
        return gridView;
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
