package com.bralerix.inputmethod.keyboard.ui.helper;

import android.content.Context;

import com.mittit.coolkeyboard.emoji.R;

/**
 * Measures of the suggestion strip above the keys.
 */
public class SuggestionStyler {

    /**
     * Height of the suggestion strip in pixels.
     */
    public static int getSuggestionStripHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
    }
}
