/*
 * Holds a fixed list of drawable resource ids that callers read by position, with position 0
 * holding -1 in place of a resource id.
 */
package com.bralerix.keyboardtheme.theme;

import com.mittit.coolkeyboard.emoji.R;

public class IconResourceTable {
    /**
     * Order is the contract: there are 25 entries, positions 11 and 23 name the same shift-locked
     * drawable, and inserting or reordering moves every later id to a new position.
     */
    private static final int[] iconResourceIds = new int[]{
            -1,
            R.drawable.sym_keyboard_shift_purple,
            R.drawable.sym_keyboard_delete_gorgeous,
            R.drawable.sym_keyboard_settings_gorgeous_dark,
            R.drawable.sym_keyboard_space_holo_dark,
            R.drawable.sym_keyboard_return_gorgeous,
            R.drawable.sym_keyboard_search_gorgeous_dark,
            R.drawable.sym_keyboard_tab_holo_dark,
            R.drawable.sym_keyboard_mic_holo_dark,
            R.drawable.sym_keyboard_label_mic_holo_dark,
            R.drawable.sym_keyboard_space,
            R.drawable.sym_keyboard_shift_locked_purple,
            R.drawable.sym_keyboard_voice_off_holo_dark,
            R.drawable.sym_keyboard_feedback_tab,
            R.drawable.sym_keyboard_language_switch_gorgeous,
            R.drawable.sym_keyboard_zwnj_holo_dark,
            R.drawable.sym_keyboard_zwj_holo_dark,
            R.drawable.sym_keyboard_smiley_gorgeous,
            R.drawable.ic_selector_top,
            R.drawable.ic_selector_down,
            R.drawable.ic_selector_left,
            R.drawable.ic_selector_right,
            R.drawable.ic_keyboard_mic,
            R.drawable.sym_keyboard_shift_locked_purple,
            R.drawable.ic_number_grid
    };

    /**
     * There is no bounds check: an index outside 0 to 24 throws ArrayIndexOutOfBoundsException,
     * and index 0 returns -1 rather than a resource id.
     */
    public static int getIconResourceId(int index) {
        return iconResourceIds[index];
    }
}
