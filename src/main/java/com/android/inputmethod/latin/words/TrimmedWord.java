/*
 * Holds a piece of text with two companion values and compares the text, minus trailing
 * whitespace, against an array of typed code points.
 */
package com.android.inputmethod.latin.words;

import com.android.inputmethod.latin.SuggestionListener;
import com.android.inputmethod.latin.common.text.KeyboardUtils;

// matches the text, without its trailing characters, against typed code points
public class TrimmedWord {
    public final SuggestionListener dictionary;
    public final boolean allowTrailing;
    public final String text;

    public TrimmedWord(SuggestionListener dictionary, boolean allowTrailing, String text) {
        this.dictionary = dictionary;
        this.allowTrailing = allowTrailing;
        this.text = text;
    }

    // returns -1 if the text has more code points than given
    public int matchCodePoints(final int[] codePoints) {
        final int textLen = text.length();
        final int spaceLen = KeyboardUtils.getTrailingWhitespaceLength((CharSequence) text);
        // Text that is empty or all whitespace returns 0 without the array being consulted.
        if ((textLen - spaceLen) <= 0) {
            return 0;
        }
        final int cpLen = Character.codePointCount(text, 0, textLen - spaceLen);
        // Code points, not chars, are counted, so a surrogate pair counts once; if "hi " has a
        // trailing length of 1, two code points are compared and an array of one gives -1.
        if (cpLen > codePoints.length) {
            return -1;
        }

        return KeyboardUtils.matchesCodePoints(codePoints, text, 0, textLen - spaceLen, true);
    }
}
