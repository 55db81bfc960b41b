package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.segment.KhmerWordSplitter;
import com.android.inputmethod.segment.LaoWordSplitter;
import com.android.inputmethod.segment.ThaiWordSplitter;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

import java.util.List;

/**
 * Previous-word context for scripts written without spaces (Thai, Lao, Khmer), where words are
 * found by the language's word splitter.
 */
public final class InputTextUtils {

    private InputTextUtils() {
    }

    /**
     * The last word the current language's splitter finds in the text before the cursor, or
     * InputState.EMPTY when there is none or the language is not one of the three.
     */
    public static InputState fromRecentText(final CharSequence recentText) {
        if (recentText == null || recentText.length() == 0) {
            return InputState.EMPTY;
        }
        final String text = recentText.toString();
        final List<String> words;
        if (KeyboardUiUtil.isLocaleExact("th")) {
            words = ThaiWordSplitter.splitWords(text);
        } else if (KeyboardUiUtil.isLocaleExact("lo_LA")) {
            words = LaoWordSplitter.splitWords(text);
        } else if (KeyboardUiUtil.isLocaleExact("km_KH")) {
            words = KhmerWordSplitter.splitWords(text);
        } else {
            words = null;
        }
        if (words == null) {
            return InputState.EMPTY;
        }
        for (int i = words.size() - 1; i >= 0; i--) {
            final String word = words.get(i).trim();
            if (!word.isEmpty()) {
                return new InputState(1, new InputState.Word[]{new InputState.Word(word)});
            }
        }
        return InputState.EMPTY;
    }
}
