package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.android.inputmethod.latin.words.TrimmedWord;
import com.android.inputmethod.vietnamese.VietnameseTelex;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

/**
 * The word being composed: the typed text, the cursor inside it, its caps mode, the
 * auto-correction the engine offers for it and, for a gesture word, the touch points.
 * <p>
 * Caps modes are those InputHelper.getKeyboardMode computes: 0 off, 1 manually shifted,
 * 3 manually shift-locked, 5 auto-shifted, 7 auto-shift-locked.
 */
public class SuggestionFilter {

    private final StringBuilder typed = new StringBuilder();
    /**
     * The keys pressed for the word; in Vietnamese the Telex keys behind {@link #typed}.
     */
    private final StringBuilder keys = new StringBuilder();
    /**
     * Cursor position inside the word, in code points.
     */
    private int cursor;
    private int capsMode;
    private String autoCorrection;
    private boolean batchMode;
    private String rejectedBatchWord;
    private SuggestionListener pointers;

    public SuggestionFilter() {
    }

    /**
     * A copy that can be changed without touching {@code source}.
     */
    public SuggestionFilter(SuggestionFilter source) {
        typed.append(source.typed);
        keys.append(source.keys);
        cursor = source.cursor;
        capsMode = source.capsMode;
        autoCorrection = source.autoCorrection;
        batchMode = source.batchMode;
        rejectedBatchWord = source.rejectedBatchWord;
        pointers = source.pointers;
    }

    // ---- the typed text ----

    public void addCodePoint(int codePoint, int x, int y) {
        // The touch point is not kept; gesture points arrive through setListener.
        keys.appendCodePoint(codePoint);
        if (KeyboardUiUtil.isLocaleExact("vi") && Character.isBmpCodePoint(codePoint)) {
            // Telex: the key may add a mark to the syllable instead of a letter.
            String word = VietnameseTelex.getInstance(true).typeLetter(typed.toString(),
                    (char) codePoint, keys.toString());
            typed.setLength(0);
            typed.append(word);
        } else {
            typed.appendCodePoint(codePoint);
        }
        cursor = size();
        autoCorrection = null;
    }

    public void addChar(char c, int x, int y) {
        addCodePoint(c, x, y);
    }

    public void deleteLastChar() {
        int length = typed.length();
        if (length == 0) {
            return;
        }
        typed.delete(typed.offsetByCodePoints(length, -1), length);
        keys.setLength(0);
        keys.append(typed);
        cursor = size();
        autoCorrection = null;
        if (typed.length() == 0) {
            batchMode = false;
        }
    }

    /**
     * Makes {@code word} the composing word, for example a word reopened under the cursor. The
     * cursor goes to its end. The keyboard is not needed as no touch points are kept per key.
     */
    public void setWordText(CharSequence word, Keyboard keyboard) {
        startNewWord();
        if (word != null) {
            typed.append(word);
        }
        cursor = size();
    }

    /**
     * The result of a gesture: the composing word becomes {@code word}, in gesture mode.
     */
    public void setBatchWord(String word) {
        startNewWord();
        rejectedBatchWord = null;
        if (word != null) {
            typed.append(word);
        }
        cursor = size();
        batchMode = true;
    }

    /**
     * The touch points of the gesture in progress; the composer is in gesture mode from now on.
     */
    public void setListener(SuggestionListener pointers) {
        this.pointers = pointers;
        batchMode = true;
    }

    public String getWord() {
        return typed.toString();
    }

    public String getTypedText() {
        return typed.toString();
    }

    public String getComposingText() {
        return typed.toString();
    }

    /**
     * Length of the word in code points.
     */
    public int size() {
        return typed.codePointCount(0, typed.length());
    }

    public int getComposingLength() {
        return size();
    }

    public boolean isComposing() {
        return typed.length() > 0;
    }

    public boolean isEnabled() {
        return isComposing();
    }

    /**
     * True when a word is being composed, so the lookup completes or corrects it rather than
     * predicting the next one.
     */
    public boolean isCompleteWord() {
        return isComposing();
    }

    /**
     * The data a dictionary lookup needs: the gesture points, whether this is a gesture, and the
     * typed text.
     */
    public TrimmedWord getQuery() {
        return new TrimmedWord(pointers, batchMode, typed.toString());
    }

    /**
     * Number of trailing code points that are neither letters nor digits, such as the "!!" of
     * "hello!!". Lookups run without them.
     */
    public int getSuffixLength() {
        int count = 0;
        int index = typed.length();
        while (index > 0) {
            int codePoint = typed.codePointBefore(index);
            if (Character.isLetterOrDigit(codePoint)) {
                break;
            }
            count++;
            index -= Character.charCount(codePoint);
        }
        return count;
    }

    // ---- case ----

    public void setMode(int capsMode) {
        this.capsMode = capsMode;
    }

    /**
     * Sets the caps mode fixed when the word started.
     */
    public void setPosition(int capsMode) {
        this.capsMode = capsMode;
    }

    public int getCapsMode() {
        return capsMode;
    }

    /**
     * True when the word was started by auto-capitalization (modes 5 and 7).
     */
    public boolean isAutoCapitalized() {
        return capsMode == 5 || capsMode == 7;
    }

    public boolean isFirstCharUpper() {
        return typed.length() > 0 && Character.isUpperCase(typed.codePointAt(0));
    }

    /**
     * True when only the first letter is upper case, as in "The".
     */
    public boolean isCapitalized() {
        return isFirstCharUpper() && countUpperCase() == 1;
    }

    /**
     * True when more than one letter is upper case, as in "THe" or "USA".
     */
    public boolean isAllCaps() {
        return countUpperCase() > 1;
    }

    /**
     * True when the word has more than one letter and all of them were typed in upper case.
     */
    public boolean isAllCapsInput() {
        int size = size();
        return size > 1 && countUpperCase() == size;
    }

    private int countUpperCase() {
        int count = 0;
        for (int i = 0; i < typed.length(); ) {
            int codePoint = typed.codePointAt(i);
            if (Character.isUpperCase(codePoint)) {
                count++;
            }
            i += Character.charCount(codePoint);
        }
        return count;
    }

    // ---- checks that keep a word from being auto-corrected ----

    /**
     * True when the word starts with something other than a letter or digit, like "'tis".
     */
    public boolean hasPunctuationPrefix() {
        return typed.length() > 0 && !Character.isLetterOrDigit(typed.codePointAt(0));
    }

    /**
     * True when part of the text comes after a space, as in a gesture phrase.
     */
    public boolean isAfterSpace() {
        return typed.indexOf(" ") > 0;
    }

    /**
     * True when the word ends with sentence-ending punctuation.
     */
    public boolean isSentenceEnd() {
        if (typed.length() == 0) {
            return false;
        }
        int last = typed.codePointBefore(typed.length());
        return last == '.' || last == '!' || last == '?'
                || last == '\u3002' || last == '\uff01' || last == '\uff1f';
    }

    // ---- gesture words ----

    /**
     * True for a gesture word. Its candidates are ranked as the engine returns them, with no
     * typed-word entry and no auto-correction.
     */
    public boolean isNextWordPrediction() {
        return batchMode;
    }

    /**
     * True for a gesture word (see {@link #isNextWordPrediction()}).
     */
    public boolean isCorrecting() {
        return batchMode;
    }

    /**
     * Remembers a gesture word the user deleted, so the next gesture does not offer it first.
     */
    public void restoreTypedWord(String rejectedWord) {
        rejectedBatchWord = rejectedWord;
    }

    /**
     * The gesture word the user deleted last, or null.
     */
    public String getPrecedingWord() {
        return rejectedBatchWord;
    }

    // ---- auto-correction ----

    /**
     * Sets the auto-correction the engine offers for the word; null clears it.
     */
    public void setTypedWord(String autoCorrection) {
        this.autoCorrection = autoCorrection;
    }

    /**
     * The auto-correction for the word, or null when there is none.
     */
    public String getPreviousWord() {
        return autoCorrection;
    }

    // ---- cursor inside the word ----

    /**
     * @param position cursor offset from the start of the word, in code points
     */
    public void setCursorPosition(int position) {
        cursor = Math.max(0, Math.min(position, size()));
    }

    /**
     * Moves the cursor by {@code delta} chars. Returns true and keeps the move when the cursor
     * lands inside the word on a code point boundary; otherwise returns false and the cursor
     * stays.
     */
    public boolean shouldSkipMove(int delta) {
        int offset = typed.offsetByCodePoints(0, cursor);
        int target = offset + delta;
        if (target < 0 || target > typed.length()) {
            return false;
        }
        if (target > 0 && target < typed.length()
                && Character.isLowSurrogate(typed.charAt(target))
                && Character.isHighSurrogate(typed.charAt(target - 1))) {
            return false;
        }
        cursor = typed.codePointCount(0, target);
        return true;
    }

    /**
     * True when the cursor sits inside the word rather than at its end.
     */
    public boolean isPendingCommit() {
        return isComposing() && cursor != size();
    }

    public boolean isCandidateSelected() {
        return isPendingCommit();
    }

    // ---- lifecycle ----

    /**
     * Records the commit of the word as {@code committed} followed by {@code separator}, then
     * clears the composer. Only a picked suggestion (type 1) or a word corrected on a separator
     * (type 2) can be reverted by a backspace.
     *
     * @param previousWord the word before this one, or null
     */
    public SuggestionResult createSuggestion(int commitType, String committed, String separator,
                                             String previousWord) {
        SuggestionResult result = new SuggestionResult(capsMode, previousWord, typed.toString(),
                committed, separator);
        if (commitType != 1 && commitType != 2) {
            result.invalidate();
        }
        reset();
        return result;
    }

    /**
     * Clears the word, its cursor, auto-correction and gesture state; the caps mode stays.
     */
    public void startNewWord() {
        typed.setLength(0);
        keys.setLength(0);
        cursor = 0;
        autoCorrection = null;
        batchMode = false;
        pointers = null;
    }

    /**
     * Clears everything, the caps mode and the deleted gesture word included.
     */
    public void reset() {
        startNewWord();
        capsMode = 0;
        rejectedBatchWord = null;
    }
}
