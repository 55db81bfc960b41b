package com.bralerix.inputmethod.keyboard.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads punctuation lists such as {@code !fixedColumnOrder!4,!,?,\,,:,;}: entries are separated
 * by commas, a backslash escapes the next character, and entries of the form {@code !name!...}
 * are layout markers, not punctuation. An entry {@code label|output} inserts its output.
 */
public class PunctuationParser {

    private PunctuationParser() {
    }

    /**
     * Splits the list into its entries, markers left out. A null or empty list gives null.
     */
    public static String[] parsePunctuations(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<String> entries = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                current.append(c).append(text.charAt(++i));
            } else if (c == ',') {
                addEntry(entries, current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        addEntry(entries, current.toString());
        return entries.toArray(new String[0]);
    }

    private static void addEntry(List<String> entries, String entry) {
        if (entry.isEmpty()) {
            return;
        }
        // A marker is "!" + letters + "!", optionally followed by a number.
        if (entry.length() > 2 && entry.charAt(0) == '!') {
            int end = entry.indexOf('!', 1);
            if (end > 1 && isLetters(entry, 1, end)) {
                return;
            }
        }
        entries.add(entry);
    }

    private static boolean isLetters(String s, int start, int end) {
        for (int i = start; i < end; i++) {
            if (!Character.isLetter(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text an entry inserts: the part after an unescaped '|' when there is one, otherwise the
     * whole entry, with escapes removed.
     */
    public static String parseWord(String entry) {
        if (entry == null) {
            return null;
        }
        int bar = -1;
        for (int i = 0; i < entry.length(); i++) {
            char c = entry.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '|' && i > 0) {
                bar = i;
                break;
            }
        }
        String word = bar >= 0 && bar + 1 < entry.length() ? entry.substring(bar + 1) : entry;
        StringBuilder sb = new StringBuilder(word.length());
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (c == '\\' && i + 1 < word.length()) {
                c = word.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
