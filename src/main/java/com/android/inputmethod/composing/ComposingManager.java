package com.android.inputmethod.composing;

import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayDeque;

/**
 * Korean (two-set layout) syllable composer. Keys send Hangul compatibility jamo (U+3131 to
 * U+3163); the syllable being built is kept as composing text in the editor and committed once
 * the next key starts a new syllable.
 */
public class ComposingManager {
    private static final int KEYCODE_DELETE = -5;

    private static final int HANGUL_BASE = 0xAC00;
    private static final int JAMO_FIRST = 0x3131;
    private static final int JAMO_LAST = 0x3163;
    private static final int VOWEL_FIRST = 0x314F;
    private static final int VOWEL_COUNT = 21;
    private static final int FINAL_COUNT = 28;

    /** Initial consonants in syllable order. */
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    /** Final consonants in syllable order; index 0 is "no final". */
    private static final String FINALS = "\0ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    /** Two jamo that combine into one: first, second, result. */
    private static final String[] COMPOUND_VOWELS = {"ㅗㅏㅘ", "ㅗㅐㅙ", "ㅗㅣㅚ", "ㅜㅓㅝ", "ㅜㅔㅞ", "ㅜㅣㅟ", "ㅡㅣㅢ"};
    private static final String[] COMPOUND_FINALS = {"ㄱㅅㄳ", "ㄴㅈㄵ", "ㄴㅎㄶ", "ㄹㄱㄺ", "ㄹㅁㄻ",
            "ㄹㅂㄼ", "ㄹㅅㄽ", "ㄹㅌㄾ", "ㄹㅍㄿ", "ㄹㅎㅀ", "ㅂㅅㅄ"};

    private static final ComposingManager instance = new ComposingManager();

    /** The syllable being composed: initial, vowel and final jamo, 0 when absent. */
    private static final class Syllable {
        final char initial;
        final char vowel;
        final char last;

        Syllable(char initial, char vowel, char last) {
            this.initial = initial;
            this.vowel = vowel;
            this.last = last;
        }

        String text() {
            if (initial != 0 && vowel != 0) {
                final int code = HANGUL_BASE
                        + (INITIALS.indexOf(initial) * VOWEL_COUNT + (vowel - VOWEL_FIRST))
                        * FINAL_COUNT + (last == 0 ? 0 : FINALS.indexOf(last));
                return String.valueOf((char) code);
            }
            if (initial != 0) {
                return String.valueOf(initial);
            }
            if (vowel != 0) {
                return String.valueOf(vowel);
            }
            return "";
        }
    }

    private static final Syllable EMPTY = new Syllable((char) 0, (char) 0, (char) 0);

    /** States of the current syllable after each key, for undoing keys with delete. */
    private final ArrayDeque<Syllable> history = new ArrayDeque<>();

    private ComposingManager() {
    }

    public static ComposingManager getInstance() {
        return instance;
    }

    private Syllable current() {
        return history.isEmpty() ? EMPTY : history.peekLast();
    }

    public int getComposingLength() {
        return current().text().length();
    }

    /**
     * Feeds one key: jamo build syllables, delete undoes the last jamo, any other character
     * commits the syllable and then itself, and other key codes just commit the syllable.
     */
    public void consumeKeyCode(int code) {
        final InputConnection ic = getConnection();
        if (code == KEYCODE_DELETE) {
            if (!history.isEmpty()) {
                history.pollLast();
                updateComposing(ic);
            }
            return;
        }
        if (code >= JAMO_FIRST && code <= JAMO_LAST) {
            addJamo((char) code, ic);
            return;
        }
        finishComposing(ic);
        if (code > 0 && Character.isValidCodePoint(code) && ic != null) {
            ic.commitText(new String(Character.toChars(code)), 1);
        }
    }

    /**
     * Called for keys the composer does not build syllables from. If the editor's composing text
     * no longer is ours, the composer lets go of it; otherwise it commits its syllable so the key
     * acts after it. The key is never consumed here, so this returns false.
     */
    public boolean handleComposingKey(String composingText) {
        if (history.isEmpty()) {
            return false;
        }
        if (!current().text().equals(composingText)) {
            history.clear();
            return false;
        }
        finishComposing(getConnection());
        return false;
    }

    /**
     * When the cursor leaves the composing region, or the editor drops the region, the syllable
     * is left as it is in the editor and composing starts over.
     */
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd, InputConnection ic) {
        if (history.isEmpty()) {
            return;
        }
        final boolean regionGone = candidatesStart == -1 || candidatesEnd == -1;
        final boolean cursorAway = newSelStart != newSelEnd || newSelEnd != candidatesEnd;
        if (regionGone || cursorAway) {
            history.clear();
            if (!regionGone && ic != null) {
                ic.finishComposingText();
            }
        }
    }

    public void onStartInput() {
        history.clear();
    }

    public void onFinishInput() {
        finishComposing(getConnection());
    }

    public void clear() {
        finishComposing(getConnection());
    }

    private InputConnection getConnection() {
        final LatinIME ime = LatinIME.getInstance();
        return ime == null ? null : ime.getCurrentInputConnection();
    }

    private void addJamo(char jamo, InputConnection ic) {
        final Syllable s = current();
        final boolean vowel = jamo >= VOWEL_FIRST;
        if (vowel) {
            if (s.vowel == 0) {
                if (s.initial != 0 && INITIALS.indexOf(s.initial) < 0) {
                    // A compound consonant cannot start a syllable.
                    startNew(s, new Syllable((char) 0, jamo, (char) 0), ic);
                } else {
                    push(new Syllable(s.initial, jamo, (char) 0), ic);
                }
            } else if (s.last == 0) {
                final char compound = combine(COMPOUND_VOWELS, s.vowel, jamo);
                if (compound != 0) {
                    push(new Syllable(s.initial, compound, (char) 0), ic);
                } else {
                    startNew(s, new Syllable((char) 0, jamo, (char) 0), ic);
                }
            } else {
                // The final consonant (or the second half of a compound one) moves to the new
                // syllable as its initial.
                final char[] split = split(s.last);
                startNew(new Syllable(s.initial, s.vowel, split[0]),
                        new Syllable(split[1], (char) 0, (char) 0), ic);
                push(new Syllable(split[1], jamo, (char) 0), ic);
            }
            return;
        }
        if (s.initial == 0 && s.vowel == 0) {
            push(new Syllable(jamo, (char) 0, (char) 0), ic);
        } else if (s.initial != 0 && s.vowel != 0 && s.last == 0 && FINALS.indexOf(jamo) > 0) {
            push(new Syllable(s.initial, s.vowel, jamo), ic);
        } else if (s.last != 0 && combine(COMPOUND_FINALS, s.last, jamo) != 0) {
            push(new Syllable(s.initial, s.vowel, combine(COMPOUND_FINALS, s.last, jamo)), ic);
        } else {
            startNew(s, new Syllable(jamo, (char) 0, (char) 0), ic);
        }
    }

    private void push(Syllable syllable, InputConnection ic) {
        history.addLast(syllable);
        updateComposing(ic);
    }

    /**
     * Commits done as the finished syllable and starts composing next.
     */
    private void startNew(Syllable done, Syllable next, InputConnection ic) {
        history.clear();
        if (ic != null) {
            ic.commitText(done.text(), 1);
        }
        push(next, ic);
    }

    private void updateComposing(InputConnection ic) {
        if (ic == null) {
            return;
        }
        final String text = current().text();
        if (text.isEmpty()) {
            ic.setComposingText("", 1);
            ic.finishComposingText();
        } else {
            ic.setComposingText(text, 1);
        }
    }

    private void finishComposing(InputConnection ic) {
        if (history.isEmpty()) {
            return;
        }
        final String text = current().text();
        history.clear();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    private static char combine(String[] table, char first, char second) {
        for (String entry : table) {
            if (entry.charAt(0) == first && entry.charAt(1) == second) {
                return entry.charAt(2);
            }
        }
        return 0;
    }

    /**
     * A final consonant split for a following vowel: {what stays, what moves on}.
     */
    private static char[] split(char last) {
        for (String entry : COMPOUND_FINALS) {
            if (entry.charAt(2) == last) {
                return new char[]{entry.charAt(0), entry.charAt(1)};
            }
        }
        return new char[]{0, last};
    }
}
