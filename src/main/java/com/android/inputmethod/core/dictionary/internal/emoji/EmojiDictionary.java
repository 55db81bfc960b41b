package com.android.inputmethod.core.dictionary.internal.emoji;

import android.content.Context;

import com.android.inputmethod.core.dictionary.internal.DynamicDictionary;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.words.TrimmedWord;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Emoji for a typed word. The file holds words, not suggested themselves, whose shortcuts are
 * emoji; a word typed in full, in any case, offers its emoji.
 */
public class EmojiDictionary extends DynamicDictionary {

    /**
     * @param context the app context; the file is given by path
     */
    public EmojiDictionary(Context context, String path, long offset, long length,
                           boolean useFullEditDistance, Locale locale, String dictType) {
        super(path, offset, length, useFullEditDistance, locale, dictType);
    }

    @Override
    public ArrayList<SuggestedWord> getSuggestions(TrimmedWord composed, InputState inputState,
                                                   long proximityInfoHandle,
                                                   SuggestionSettings settings, int sessionId,
                                                   float weight, float[] inOutLanguageWeight) {
        if (table == null) {
            return null;
        }
        return table.getShortcuts(composed.text, SuggestedWord.KIND_SHORTCUT, weight, this);
    }

    @Override
    public ArrayList<SuggestedWord> getSuggestions(SuggestionFilter filter, String prevWord,
                                                   ProximityInfo proximityInfo,
                                                   boolean blockOffensiveWords, int[] inputCodes) {
        if (table == null) {
            return null;
        }
        return table.getShortcuts(filter.getTypedText(), SuggestedWord.KIND_SHORTCUT, 1.0f, this);
    }
}
