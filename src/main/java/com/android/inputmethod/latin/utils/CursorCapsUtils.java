package com.android.inputmethod.latin.utils;

import android.text.InputType;
import android.text.TextUtils;

/**
 * Works out which capitalization applies at the cursor from the committed text before it.
 */
public final class CursorCapsUtils {

    private CursorCapsUtils() {
    }

    /**
     * The caps flags of inputType (TYPE_TEXT_FLAG_CAP_*) that apply after text. CAP_CHARACTERS
     * always applies; CAP_WORDS at a word start; CAP_SENTENCES at a sentence start. When
     * hasSpaceBefore is set, a space is taken to follow text (a space the keyboard still owes).
     */
    public static int getCapsMode(final CharSequence text, final int inputType,
            final boolean hasSpaceBefore) {
        final int reqModes = inputType & (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if ((reqModes & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
            return reqModes;
        }
        if (reqModes == 0) {
            return 0;
        }
        final CharSequence before = hasSpaceBefore ? TextUtils.concat(text, " ") : text;
        return TextUtils.getCapsMode(before, before.length(), reqModes);
    }
}
