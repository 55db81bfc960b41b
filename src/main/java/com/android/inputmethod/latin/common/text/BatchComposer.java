package com.android.inputmethod.latin.common.text;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Cycles the letter case of a selected text: each rotate() moves to the next of its distinct
 * forms among the original, all lower case, each word capitalized and all upper case, then back.
 */
public class BatchComposer {
    private boolean active;
    private int start;
    private int end;
    private String original;
    private Locale locale;
    private String separators;
    private final ArrayList<String> candidates = new ArrayList<>();
    private int candidateIndex;

    public BatchComposer() {
        reset();
    }

    /**
     * Starts cycling text, which spans [start, end) of the editor. separators are the chars that
     * split words.
     */
    public void start(final int start, final int end, final String text, final Locale locale,
            final String separators) {
        this.active = true;
        this.start = start;
        this.end = end;
        this.original = text;
        this.locale = locale;
        this.separators = separators == null ? "" : separators;
        buildCandidates();
    }

    public void reset() {
        active = false;
        start = -1;
        end = -1;
        original = "";
        candidates.clear();
        candidateIndex = 0;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSetAt(final int selectionStart, final int selectionEnd) {
        return active && selectionStart == start && selectionEnd == end;
    }

    public boolean isCursorInside(final int selectionStart, final int selectionEnd) {
        return active && selectionStart >= start && selectionEnd <= end;
    }

    /**
     * Position of the current form in the case cycle (see buildCandidates).
     */
    public int getCandidateIndex() {
        return candidateIndex;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return candidates.isEmpty() ? original : candidates.get(candidateIndex);
    }

    /**
     * Drops separators and whitespace at both ends of the text and narrows the range to match.
     */
    public void trim() {
        if (!active) {
            return;
        }
        final String text = getText();
        int head = 0;
        while (head < text.length()) {
            final int codePoint = text.codePointAt(head);
            if (!isSeparator(codePoint)) {
                break;
            }
            head += Character.charCount(codePoint);
        }
        int tail = text.length();
        while (tail > head) {
            final int codePoint = text.codePointBefore(tail);
            if (!isSeparator(codePoint)) {
                break;
            }
            tail -= Character.charCount(codePoint);
        }
        if (head == 0 && tail == text.length()) {
            return;
        }
        original = text.substring(head, tail);
        end = start + tail;
        start = start + head;
        buildCandidates();
    }

    /**
     * Moves to the next form; the end of the range follows the new text's length.
     */
    public void rotate() {
        if (!active || candidates.isEmpty()) {
            return;
        }
        candidateIndex = (candidateIndex + 1) % candidates.size();
        end = start + getText().length();
    }

    /**
     * The cycle is lower -> capitalized -> upper, without repeats. A text in none of these forms
     * (mixed case) comes first in the cycle, so rotating brings it back.
     */
    private void buildCandidates() {
        candidates.clear();
        final Locale caseLocale = locale == null ? Locale.getDefault() : locale;
        final String lower = original.toLowerCase(caseLocale);
        final String capitalized = capitalizeWords(lower, caseLocale);
        final String upper = original.toUpperCase(caseLocale);
        final boolean mixed = !original.equals(lower) && !original.equals(capitalized)
                && !original.equals(upper);
        if (mixed) {
            candidates.add(original);
        }
        for (String form : new String[]{lower, capitalized, upper}) {
            if (!candidates.contains(form)) {
                candidates.add(form);
            }
        }
        candidateIndex = candidates.indexOf(original);
    }

    private String capitalizeWords(final String text, final Locale caseLocale) {
        final StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); ) {
            final int codePoint = text.codePointAt(i);
            final int next = i + Character.charCount(codePoint);
            if (isSeparator(codePoint)) {
                builder.appendCodePoint(codePoint);
                wordStart = true;
            } else if (wordStart) {
                builder.append(text.substring(i, next).toUpperCase(caseLocale));
                wordStart = false;
            } else {
                builder.appendCodePoint(codePoint);
            }
            i = next;
        }
        return builder.toString();
    }

    private boolean isSeparator(final int codePoint) {
        return Character.isWhitespace(codePoint) || separators.indexOf(codePoint) >= 0;
    }
}
