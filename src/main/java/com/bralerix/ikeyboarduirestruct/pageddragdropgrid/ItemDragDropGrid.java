package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.log.TraceLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard menu's layout grid: the enabled keyboard layouts, then one-handed mode; a tap
 * switches to one and closes the menu.
 */
public class ItemDragDropGrid extends SingleChoiceGrid {

    private final List<KeyboardSubtype> subtypes = new ArrayList<>();

    private ItemDragDropGrid(Context context) {
        super(context, 2);
    }

    @Override
    void onPick(View view, int position) {
        if (position == subtypes.size()) {
            KeyboardSettings.setOneHandMode(true);
            LatinIME.getInstance().getKeyboardSwitcher().applyOneHandMode();
            TraceLogger.logItemEvent(view.getContext(), "keyboard_menu_layout_one_handed", "open", "item");
        } else {
            KeyboardUiUtil.applyLocaleSetting(subtypes.get(position));
        }
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
    }

    /** Reloads the enabled layouts and checks the current one. */
    public void onShow() {
        subtypes.clear();
        subtypes.addAll(KeyboardLanguageManager.getInstance().getEnabledSubtypes());
        adapter.clear();
        KeyboardSubtype current = KeyboardSession.getInstance().getCurrentSubtype();
        for (int i = 0; i < subtypes.size(); i++) {
            adapter.add(subtypes.get(i).getName());
            if (subtypes.get(i).equals(current)) {
                gridView.setItemChecked(i, true);
            }
        }
        adapter.add(gridView.getContext().getString(R.string.one_handed_mode));
    }

    public static ItemDragDropGrid create(Context context) {
        return new ItemDragDropGrid(context);
    }
}
