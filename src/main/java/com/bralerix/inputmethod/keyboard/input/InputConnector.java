/*
 * Mirrors the text around the cursor in the current editor so the keyboard can read it without
 * querying the InputConnection each time. Committed text before the cursor is held in
 * mCommittedText, and the active composing span in mComposingText. Up to 1024 chars after the
 * cursor are held in mLastHintText, and mCursorPosition tracks the cursor offset. The editing
 * calls (commitText, setComposing, deleteBackward, sendKeyEvent, finishComposing) update these
 * caches and then forward to the connection. Reads such as getTextBeforeCursor answer from the
 * cache when it covers the request and otherwise ask the editor, while resetToCursor rebuilds the
 * cache from the editor's text.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.common.text.WordMatch;
import com.android.inputmethod.latin.common.text.WordMatcher;
import com.android.inputmethod.latin.utils.CursorCapsUtils;
import com.android.inputmethod.latin.utils.TextStateUtils;
import com.android.inputmethod.segment.KhmerWordSplitter;
import com.android.inputmethod.segment.LaoWordSplitter;
import com.android.inputmethod.segment.ThaiWordSplitter;
import com.kikatech.config.RemoteConfig;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.modularization.CoolFont;
import com.bralerix.util2.LogUtil;

import java.lang.Character.UnicodeBlock;
import java.util.List;
import java.util.regex.Pattern;

public final class InputConnector {
    /**
     * Used by getWordFromEnd to split text into whitespace-separated words.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    public static final Pattern WORD_BREAK_PATTERN = Pattern.compile
            ("\\s+|;+|\\.+|,+|\\?+|!+|/+|:+");
    /**
     * Splits on runs of ; , ? ! / : but not on spaces or periods, so getCurrentWord can return
     * several space-separated words.
     */
    private static final Pattern PUNCTUATION_PATTERN = Pattern.compile(";+|,+|\\?+|!+|/+|:+");
    /**
     * Static and overwritten by each constructor. When true, deleteBackward deletes in the editor
     * without first checking that the editor's text actually shrank.
     */
    private static boolean sDeleteUpdateCursor = false;
    /**
     * Text before the composing span. Mutations lock on this buffer itself.
     */
    private final StringBuffer mCommittedText;
    /**
     * Composing span, appended after mCommittedText to form the cached text before the cursor.
     */
    private final StringBuilder mComposingText;
    /**
     * Last resolved connection. Some methods refresh it through getConnection first, while others
     * (sendKeyEvent, setComposing, setSelection, finishComposing, commitCorrection,
     * getSelectedText) use whatever is stored, so it can be null until a refreshing call runs.
     */
    public InputConnection connection;
    public InputConnection overrideConnection;
    private InputMethodService inputMethodService;
    /**
     * Cached text after the cursor, refreshed only by updateTextAfterCursor.
     */
    private CharSequence mLastHintText;
    /**
     * -1 means unknown. That value makes getTextBeforeCursor always answer from the cache.
     */
    private int mCursorPosition = -1;

    public InputConnector(InputMethodService inputMethodService) {
        this.inputMethodService = inputMethodService;
        mCommittedText = new StringBuffer();
        mComposingText = new StringBuilder();
        mLastHintText = "";
        // A missing config value falls back to "1", which turns the flag on.
        sDeleteUpdateCursor = "1".equals(RemoteConfig.getInstance().getString("delete_update_cursor_true", "1"));
    }

    /**
     * pos counts words from the end, with 1 meaning the last word. Trailing whitespace yields no
     * empty word, so "hello " with pos 1 gives "hello". The result is null when there are fewer
     * than pos words, or when the chosen word is empty or ends with a char in mWordSeparators.
     */
    public static String getWordFromEnd(CharSequence text, String mWordSeparators, int pos) {
        if (text == null) {
            return null;
        }
        String[] words = WHITESPACE_PATTERN.split(text);
        if (words.length < pos) {
            return null;
        }
        String lastWord = words[words.length - pos];
        int len = lastWord.length();
        if (len <= 0 || mWordSeparators.contains(String.valueOf(lastWord.charAt(len - 1)))) {
            return null;
        }
        return lastWord;
    }

    /**
     * Returns the last token lowercased, e.g. "foo, Bar" gives " bar". If that token is empty and
     * another exists, the token before it is returned unchanged. Empty or null input and a null
     * pattern all give "".
     */
    private String extractLastToken(Pattern pattern, CharSequence text) {
        String lower = null;
        if (!(TextUtils.isEmpty(text) || pattern == null)) {
            String[] words = pattern.split(text);
            if (org.apache.commons.lang3.ArrayUtils.isEmpty(words)) {
                return "";
            }
            lower = words[words.length - 1].toLowerCase();
            if (TextUtils.isEmpty(lower) && words.length > 1) {
                lower = words[words.length - 2];
            }
        }
        return lower == null ? "" : lower;
    }

    /**
     * Beside the CJK ideograph blocks, CJK symbols, halfwidth/fullwidth forms and general
     * punctuation also count, so all of these bound the word found by findCurrentWord.
     */
    private static boolean isCjkChar(char c) {
        UnicodeBlock block = UnicodeBlock.of(c);
        return block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == UnicodeBlock
                .CJK_COMPATIBILITY_IDEOGRAPHS || block == UnicodeBlock
                .CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || block == UnicodeBlock
                .CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || block == UnicodeBlock
                .CJK_SYMBOLS_AND_PUNCTUATION || block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == UnicodeBlock.GENERAL_PUNCTUATION;
    }

    private boolean containsChar(int charCode, String chars) {
        return chars.indexOf(charCode) != -1;
    }

    private void appendCommitted(CharSequence s) {
        synchronized (this.mCommittedText) {
            this.mCommittedText.append(s);
        }
    }

    private void truncateCommitted(int length) {
        synchronized (this.mCommittedText) {
            this.mCommittedText.setLength(length);
        }
    }

    private void deleteCommitted(int begin, int end) {
        synchronized (this.mCommittedText) {
            this.mCommittedText.delete(begin, end);
        }
    }

    /**
     * Also refreshes connection. With no connection the cached after-cursor text becomes "".
     */
    private void updateTextAfterCursor() {
        CharSequence charSequence = "";
        this.connection = getConnection();
        if (this.connection != null) {
            charSequence = this.connection.getTextAfterCursor(1024, 0);
        }
        mLastHintText = charSequence;
    }

    /**
     * The override connection, when set, takes precedence over the service's connection. Locking
     * on this pairs with setOverrideConnection.
     */
    public InputConnection getConnection() {
        InputConnection connection;
        synchronized (this) {
            if (this.overrideConnection != null) {
                connection = this.overrideConnection;
            } else {
                connection = this.inputMethodService.getCurrentInputConnection();
            }
        }
        return connection;
    }

    /**
     * Uses the stored connection without refreshing it. Returns null when the editor throws
     * IndexOutOfBoundsException.
     */
    public CharSequence getSelectedText(int flags) {
        if (this.connection == null) {
            return null;
        }
        try {
            return this.connection.getSelectedText(flags);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * The cache answers when it holds at least n chars or at least mCursorPosition chars, the
     * latter meaning it covers everything from the field start to the cursor. Example: cursor 10,
     * committed 6 plus composing 4 gives 10, so even n=1024 is served from the cache, trimmed to
     * its last n chars. Otherwise the editor is asked, and "" is returned when there is no
     * connection.
     */
    public CharSequence getTextBeforeCursor(int n, int flags) {
        synchronized (mCommittedText) {
            int keyboardLen = mCommittedText.length() + mComposingText.length();
            if (keyboardLen >= n || keyboardLen >= mCursorPosition) {
                StringBuilder builder = new StringBuilder(mCommittedText);
                builder.append(mComposingText.toString());
                if (builder.length() > n) {
                    builder.delete(0, builder.length() - n);
                }
                return builder;
            }
        }
        connection = getConnection();
        return connection != null ? connection.getTextBeforeCursor(n, flags) : "";
    }

    public CharSequence getWordText(String separator) {
        WordMatch wordMatch = findCurrentWord(separator, 0);
        return wordMatch == null ? null : wordMatch.text;
    }

    /**
     * Reads only the last 97 chars. Returns "" without a connection and null when getWordFromEnd
     * finds no usable word.
     */
    public String getLastWordBeforeCursor(String separator, int pos) {
        connection = getConnection();
        if (connection == null) {
            return "";
        }
        CharSequence text = getTextBeforeCursor(97, 0);
        return getWordFromEnd(text, separator, pos);
    }

    /**
     * The cache is updated only for ACTION_DOWN. Every event, including ACTION_UP, is still
     * forwarded to the editor.
     */
    public void sendKeyEvent(KeyEvent event) {
        int keyCode;
        LogUtil.log("xthkb", "InputConnector sendKeyEvent()");
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                keyCode = event.getKeyCode();
                if (keyCode != 0) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Arrow keys only move the tracked cursor. The cached text is left as
                            // it is.
                            this.mCursorPosition--;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            this.mCursorPosition++;
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            appendCommitted("\n");
                            this.mCursorPosition++;
                            break;
                        // Backspace removes one char from the composing span if it is non-empty,
                        // otherwise one from the committed text.
                        case KeyEvent.KEYCODE_DEL:
                            if (this.mComposingText.length() == 0) {
                                synchronized (this.mCommittedText) {
                                    if (this.mCommittedText.length() > 0) {
                                        deleteCommitted(this.mCommittedText.length() - 1, this
                                                .mCommittedText.length());
                                    }
                                }
                            } else {
                                this.mComposingText.delete(this.mComposingText.length() - 1, this
                                        .mComposingText.length());
                            }
                            // The cursor never goes below 0 here.
                            if (this.mCursorPosition > 0) {
                                this.mCursorPosition--;
                            }
                            break;
                        default:
                            // Built from a code point, so a supplementary character adds 2 to the
                            // cursor, matching UTF-16 lengths.
                            String str = new String(new int[]{event.getUnicodeChar()}, 0, 1);
                            appendCommitted(str);
                            this.mCursorPosition += str.length();
                            break;
                    }
                } else if (event.getCharacters() != null) {
                    appendCommitted(event.getCharacters());
                    this.mCursorPosition += event.getCharacters().length();
                }
                break;
        }
        // The event goes to the stored connection, which is not refreshed here.
        if (this.connection != null) {
            this.connection.sendKeyEvent(event);
        }
    }

    public void commitCorrection(CorrectionInfo correctionInfo) {
        if (this.connection != null) {
            this.connection.commitCorrection(correctionInfo);
        }
    }

    /**
     * Toggles: the argument is installed only when no override is set and it is non-null. Any
     * other call, including a second non-null override, clears the override. connection is then
     * re-resolved.
     */
    public void setOverrideConnection(InputConnection override) {
        synchronized (this) {
            if (this.overrideConnection == null && override != null) {
                this.overrideConnection = override;
            } else {
                this.overrideConnection = null;
            }
            this.connection = getConnection();
        }
    }

    /**
     * The cool-font transform runs before caching, so the cache holds the same text the editor
     * receives.
     */
    public void commitText(CharSequence text, int newCursorPosition) {
        LogUtil.log("xthkb", "InputConnector commitText()=" + text + ";i=" + newCursorPosition);
        if (CoolFont.isSupport()) {
            if (CoolFont.isUseCoolFont() && !TextUtils.isEmpty(CoolFont.getInstance()
                    .getCoolFontStyle())) {
                text = CoolFont.getInstance().getCoolFontString(text.toString());
            }
        }
        appendCommitted(text);
        int savedLength = text.length();
        int composingLength = this.mComposingText.length();
        // The committed text replaces the composing span. Example: composing "hel" (3) committed
        // as "hello " (6) moves the cursor by 3.
        this.mCursorPosition += savedLength - composingLength;
        this.mComposingText.setLength(0);
        // With an override set, the commit goes to the stored connection and the board refresh
        // below is skipped.
        if (this.overrideConnection != null) {
            this.connection.commitText(text, newCursorPosition);
            return;
        }
        if (this.connection != null) {
            this.connection.commitText(text, newCursorPosition);
        }
        BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule
                (ModuleType.BOARD_INPUT);
        if (boardInputModule != null) {
            boardInputModule.refreshKeyboard();
        }
    }

    /**
     * Rebuilds the cache from up to 1024 editor chars before the cursor and clears composing. With
     * no connection or null text, the cursor becomes -1 and false is returned. When synchronize is
     * true, the editor's composing region is finished too. The after-cursor text is then re-read.
     */
    public boolean resetToCursor(int cursor, boolean synchronize) {
        this.connection = getConnection();
        CharSequence leftContext = null;
        if (this.connection != null) {
            leftContext = this.connection.getTextBeforeCursor(1024, 0);
        }
        if (leftContext == null) {
            this.mCursorPosition = -1;
            return false;
        }
        this.mCursorPosition = cursor;
        this.mComposingText.setLength(0);
        truncateCommitted(0);
        appendCommitted(leftContext);
        if (synchronize) {
            this.connection.finishComposingText();
        }
        updateTextAfterCursor();
        return true;
    }

    /**
     * Example: with "xab" before the cursor, endsWithText("ab") compares "ab" to the last 2 chars
     * and is true.
     */
    public boolean endsWithText(CharSequence str) {
        return TextUtils.equals(str, getTextBeforeCursor(str.length(), 0));
    }

    /**
     * While composing, only the caps-characters flag of inputType is passed through, plus
     * caps-words when hasSpecificCaps is set. Otherwise the mode is computed from the committed
     * text, which then holds everything cached before the cursor. Returns 0 without a connection.
     */
    public int getCursorCapsMode(int inputType, boolean hasSpecificCaps) {
        this.connection = getConnection();
        if (this.connection == null) {
            return 0;
        }
        if (!TextUtils.isEmpty(this.mComposingText)) {
            return hasSpecificCaps ? inputType & (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                    | InputType.TYPE_TEXT_FLAG_CAP_WORDS) :
                    inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        } else {
            int capsMode;
            synchronized (this.mCommittedText) {
                capsMode = CursorCapsUtils.getCapsMode(this.mCommittedText, inputType,
                        hasSpecificCaps);
            }
            return capsMode;
        }
    }

    /**
     * Ignores any override connection.
     */
    public InputConnection getCurrentConnection() {
        return this.inputMethodService.getCurrentInputConnection();
    }

    /**
     * Works on the last 40 chars before the cursor via getRecentText. Returns InputState.EMPTY
     * without a connection.
     */
    public InputState getSuggestions(String separator, int startPos) {
        this.connection = getConnection();
        if (!hasConnection()) {
            return InputState.EMPTY;
        }
        return TextStateUtils.getInputState(getRecentText(), separator, startPos);
    }

    /**
     * Same coverage rule as getTextBeforeCursor, but it never queries the editor and returns ""
     * when the cache is too short.
     */
    public CharSequence getCachedTextBeforeCursor(int n) {
        synchronized (mCommittedText) {
            int keyboardLen = mCommittedText.length() + mComposingText.length();
            if (keyboardLen >= n || keyboardLen >= mCursorPosition) {
                StringBuilder builder = new StringBuilder(mCommittedText);
                builder.append(mComposingText.toString());
                if (builder.length() > n) {
                    builder.delete(0, builder.length() - n);
                }
                return builder;
            }
        }
        return "";
    }

    /**
     * The cache is trimmed even when there is no connection. afterLength only reaches the editor
     * and does not change mLastHintText.
     */
    public void deleteBackward(int beforeLength, int afterLength) {
        if (getConnection() != null) {
            if (sDeleteUpdateCursor) {
                getConnection().deleteSurroundingText(beforeLength, afterLength);
            } else {
                CharSequence beforeText = getConnection().getTextBeforeCursor(1024, 0);
                int lastLength = beforeText != null ? beforeText.length() : 0;
                getConnection().deleteSurroundingText(beforeLength, afterLength);
                beforeText = getConnection().getTextBeforeCursor(1024, 0);
                int curLength = beforeText != null ? beforeText.length() : 0;
                // Nothing was deleted by the editor, so only refresh the cached text.
                if (lastLength == curLength) {
                    updateTextAfterCursor();
                    return;
                }
            }
        }
        // Composing text is consumed first and the overflow comes off committed text. Example:
        // composing "ab", committed "xyz", beforeLength 3 gives remaining -1, so composing becomes
        // "" and committed becomes "xy".
        int remaining = this.mComposingText.length() - beforeLength;
        if (remaining >= 0) {
            this.mComposingText.setLength(remaining);
        } else {
            this.mComposingText.setLength(0);
            synchronized (this.mCommittedText) {
                this.mCommittedText.setLength(Math.max(this.mCommittedText.length() + remaining, 0));
            }
        }
        // The cursor floors at 0, so an unknown cursor of -1 becomes 0.
        if (this.mCursorPosition > beforeLength) {
            this.mCursorPosition -= beforeLength;
        } else {
            this.mCursorPosition = 0;
        }
    }

    /**
     * The cursor moves by the change in composing length, e.g. "he" to "hel" moves it by 1. Uses
     * the stored connection.
     */
    public void setComposing(CharSequence composing, int length) {
        this.mCursorPosition += composing.length() - this.mComposingText.length();
        this.mComposingText.setLength(0);
        this.mComposingText.append(composing);
        if (this.connection != null) {
            this.connection.setComposingText(composing, length);
        }
    }

    /**
     * offset is how many words to skip backward, with 0 meaning the word touching the cursor. Text
     * after the cursor comes from the cached hint, not from the editor. Returns null without a
     * connection, with null separators, or when the matcher throws IndexOutOfBoundsException.
     */
    public WordMatch findCurrentWord(String mWordSeparators, int offset) {
        this.connection = getConnection();
        if (this.connection == null || mWordSeparators == null) {
            return null;
        }
        // The styles flag only applies when the editor is queried.
        CharSequence charsBefore = getTextBeforeCursor(1024, InputConnection.GET_TEXT_WITH_STYLES);
        CharSequence charsAfter = getCachedTextAfterCursor(1024);
        if (charsBefore == null || charsAfter == null) {
            return null;
        }
        // Only look at the text up to the nearest CJK character on either side.
        int i = charsBefore.length() - 1;
        while (i >= 0 && !isCjkChar(charsBefore.charAt(i))) {
            i--;
        }
        CharSequence sub = charsBefore.subSequence(i + 1, charsBefore.length());
        int j = 0;
        while (j < charsAfter.length() && !isCjkChar(charsAfter.charAt(j))) {
            j++;
        }
        CharSequence subRight = charsAfter.subSequence(0, j);
        // Walk back over alternating words and separators until the requested word is reached.
        int start = sub.length();
        // Example with sub "foo bar" and separator " ". At offset 0, start walks from 7 back over
        // "bar" to 4, then breaks. At offset 1, offset drops to 0 at 4, the loop steps over " " to
        // 3 and over "foo" to 0, then breaks with start 0.
        boolean inWord = true;
        while (true) {
            if (start > 0) {
                int codePoint = Character.codePointBefore(sub, start);
                if (inWord != containsChar(codePoint, mWordSeparators)) {
                    start--;
                    if (Character.isSupplementaryCodePoint(codePoint)) {
                        start--;
                    }
                    continue;
                }
            }
            if (inWord && --offset < 0) {
                break;
            }
            inWord = !inWord;
        }
        int end = -1;
        // end starts at -1 and is incremented before each test. It stops at the first separator or
        // the end of subRight, stepping two units over supplementary code points.
        while (true) {
            end++;
            if (end >= subRight.length()) {
                break;
            }
            int codePoint = Character.codePointAt(subRight, end);
            if (containsChar(codePoint, mWordSeparators)) {
                break;
            }
            if (Character.isSupplementaryCodePoint(codePoint)) {
                end++;
            }
        }
        // Thai, Lao and Khmer use a word splitter. Its last segment becomes the word ending at the
        // cursor, and the text after the cursor is ignored.
        if (KeyboardUiUtil.isLocaleExact("th") || KeyboardUiUtil.isLocaleExact("lo_LA") ||
                KeyboardUiUtil.isLocaleExact("km_KH")) {
            List<String> result = null;
            if (KeyboardUiUtil.isLocaleExact("th")) {
                result = ThaiWordSplitter.splitWords(sub.toString());
            } else if (KeyboardUiUtil.isLocaleExact("lo_LA")) {
                result = LaoWordSplitter.splitWords(sub.toString());
            } else if (KeyboardUiUtil.isLocaleExact("km_KH")) {
                result = KhmerWordSplitter.splitWords(sub.toString());
            }
            if (result != null && result.size() > 0) {
                CharSequence lastWordText = result.get(result.size() - 1);
                int wordStart = sub.length() - lastWordText.length();
                return new WordMatch(sub, wordStart, sub.length(), sub.length());
            }
        }
        try {
            // The word spans start to sub.length() + end in the text before plus after the cursor.
            return new WordMatch(WordMatcher.match(sub, subRight), start, sub.length() + end,
                    sub.length());
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns the first n cached chars after the cursor, or "" when the cache is null or empty.
     */
    public CharSequence getCachedTextAfterCursor(int n) {
        if (!TextUtils.isEmpty(this.mLastHintText)) {
            return this.mLastHintText.length() >= n ? this.mLastHintText.subSequence(0, n) :
                    this.mLastHintText;
        } else {
            return "";
        }
    }

    public void beginBatchEdit() {
        this.connection = getConnection();
        if (this.connection != null) {
            this.connection.beginBatchEdit();
        }
    }

    /**
     * Assumes the region ends at the cursor. The last regionLength chars before it become
     * composing and the rest become committed. Example: "hello world" with region length 5 gives
     * composing "world" and committed "hello ". The read happens before the caches are cleared, so
     * it may come from the cache. The cursor is not changed.
     */
    public void setComposingRegion(int regionStart, int regionEnd) {
        CharSequence after;
        int regionLength = regionEnd - regionStart;
        CharSequence before = getTextBeforeCursor(regionLength + 1024, 0);
        truncateCommitted(0);
        this.mComposingText.setLength(0);
        if (!TextUtils.isEmpty(before)) {
            after = before;
            before = before.subSequence(before.length() - regionLength > 0 ? before.length() -
                    regionLength : 0, before.length());
            CharSequence commit = after.subSequence(0, after.length() - before.length());
            this.mComposingText.append(before);
            appendCommitted(commit);
        }
        if (this.connection != null) {
            this.connection.setComposingRegion(regionStart, regionEnd);
        }
    }

    public void endBatchEdit() {
        this.connection = getConnection();
        if (this.connection != null) {
            this.connection.endBatchEdit();
        }
    }

    public void performEditorAction(int actionCode) {
        LogUtil.log("xthkb", "InputConnector performEditorAction()=" + actionCode);
        this.connection = getConnection();
        if (this.connection != null) {
            this.connection.performEditorAction(actionCode);
        }
    }

    /**
     * The cursor is set to oldSelStart. Committed text is cleared before the read below, so that
     * read comes from the editor unless the composing length alone reaches 1024 or the new cursor
     * position.
     */
    public void setSelection(int oldSelStart, int newSelStart) {
        if (this.connection != null) {
            this.connection.setSelection(oldSelStart, newSelStart);
        }
        this.mCursorPosition = oldSelStart;
        truncateCommitted(0);
        appendCommitted(getTextBeforeCursor(1024, 0));
    }

    /**
     * Composing text moves into committed text. The text before the cursor is unchanged, so the
     * cursor stays where it is.
     */
    public void finishComposing() {
        appendCommitted(this.mComposingText);
        this.mComposingText.setLength(0);
        if (this.connection != null) {
            this.connection.finishComposingText();
        }
    }

    /**
     * True when the cursor equals end. False when it equals pos. Otherwise true when the cursor is
     * at or past end in the direction from pos to end. Example: pos 2, end 5 gives cursor 7 → 3*2
     * ≥ 0, true, and cursor 3 → 3*(-2), false.
     */
    public boolean isCursorBetween(int pos, int end) {
        if (end == this.mCursorPosition) {
            return true;
        }
        if (pos == this.mCursorPosition) {
            return false;
        }
        return (end - pos) * (this.mCursorPosition - end) >= 0;
    }

    /**
     * Looks only at committed text, ignoring composing. Returns -1 when it is empty.
     */
    public int getCodePointBeforeCursor() {
        int i = -1;
        synchronized (this.mCommittedText) {
            if (this.mCommittedText.length() < 1) {
            } else {
                i = Character.codePointBefore(this.mCommittedText, this.mCommittedText.length());
            }
        }
        return i;
    }

    public CharSequence getCachedTextAfterCursor() {
        return this.mLastHintText;
    }

    /**
     * Joins committed, composing and after-cursor text. If an IndexOutOfBoundsException occurs,
     * the text gathered so far is returned.
     */
    public String getAllText() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (this.mCommittedText != null) {
                stringBuilder.append(new String(this.mCommittedText));
            }
            if (this.mComposingText != null) {
                stringBuilder.append(new String(this.mComposingText));
            }
            if (this.mLastHintText != null) {
                synchronized (this.mLastHintText) {
                    stringBuilder.append(this.mLastHintText);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public String getComposingText() {
        return this.mComposingText != null ? this.mComposingText.toString() : "";
    }

    /**
     * Returns the last punctuation-delimited token before the cursor, lowercased, or "" without a
     * connection or text.
     */
    public String getCurrentWord() {
        this.connection = getConnection();
        if (this.connection == null) {
            return "";
        }
        CharSequence text = getTextBeforeCursor(1024, 0);
        return (text == null || text.length() == 0) ? "" : extractLastToken(PUNCTUATION_PATTERN,
                text);
    }

    /**
     * Reflects the stored field and does not re-resolve the connection.
     */
    public boolean hasConnection() {
        return this.connection != null;
    }

    public CharSequence getRecentText() {
        return getTextBeforeCursor(40, 0);
    }

    /**
     * True when the committed code point before the cursor is not a word or sentence separator.
     * Failing that, it is true when the first cached char after the cursor is not one. Example:
     * "foo|" and " |bar" are true, " | " is false.
     */
    public boolean isWordStart() {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType
                .SERVICE_SETTING);
        int codePointBeforeCursor = getCodePointBeforeCursor();
        if (!(-1 == codePointBeforeCursor || settings.isWordSeparator(codePointBeforeCursor) ||
                codePointBeforeCursor == settings.getSentenceSeparator())) {
            return true;
        }
        CharSequence smallText = getCachedTextAfterCursor(1);
        return (TextUtils.isEmpty(smallText) || settings.isWordSeparator(smallText.charAt(0)) ||
                smallText.charAt(0) == settings.getSentenceSeparator()) ? false : true;
    }

    public void deleteTrailingSpace() {
        // 32 is the ASCII space. Only committed text is checked.
        if (32 == getCodePointBeforeCursor()) {
            deleteBackward(1, 0);
        }
    }

    /**
     * Only offered when nothing or a word separator follows the cursor. Leading apostrophes are
     * stripped, so "'hello" gives "hello". The result is null if the last code point is undefined
     * or a separator, or if the first char is not a letter.
     */
    public CharSequence getWordForCorrection() {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType
                .SERVICE_SETTING);
        CharSequence smallText = getCachedTextAfterCursor(1);
        if (!(TextUtils.isEmpty(smallText) || settings.isWordSeparator(smallText.charAt(0)))) {
            return null;
        }
        CharSequence wordForCorrection = getWordText(settings.getWordSeparators());
        while (!TextUtils.isEmpty(wordForCorrection) && '\'' == wordForCorrection.charAt(0)) {
            wordForCorrection = wordForCorrection.subSequence(1, wordForCorrection.length());
        }
        if (TextUtils.isEmpty(wordForCorrection)) {
            return null;
        }
        int lastCp = Character.codePointBefore(wordForCorrection, wordForCorrection.length());
        if (!Character.isDefined(lastCp)) {
            return null;
        }
        if (settings.isWordSeparator(lastCp)) {
            return null;
        }
        char firstChar = wordForCorrection.charAt(0);
        if (wordForCorrection.length() == 1 && !Character.isLetter(firstChar)) {
            return null;
        }
        if (Character.isLetter(firstChar)) {
            return wordForCorrection;
        }
        return null;
    }

    /**
     * -1 when the position is unknown.
     */
    public int getCursorPosition() {
        return this.mCursorPosition;
    }
}
