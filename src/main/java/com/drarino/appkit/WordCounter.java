package com.drarino.appkit;

import java.util.regex.Pattern;

import kotlin.Pair;

/**
 * Counts the words and letters of a text. Words are found by splitting the trimmed text on runs
 * of whitespace; letters are counted on the untrimmed text.
 */
public final class WordCounter {

    /**
     * Words come from the trimmed text, so surrounding whitespace adds no empty words. Letters
     * count every character, spaces included. For example, "  hi there " gives 2 words and 11
     * letters. A whitespace-only text trims to empty, so it counts as 0 words.
     */
    private final Pattern whitespacePattern = Pattern.compile("\\s+");

    public WordCounter() { }

    public final Pair<Integer, Integer> analyze(String fieldText) {
        if (fieldText == null || fieldText.isEmpty()) {
            return new Pair<>(0, 0);
        }
        String trimmedText = fieldText.trim();

        int wordCount = trimmedText.isEmpty() ? 0 : whitespacePattern.split(trimmedText).length;
        int letterCount = fieldText.length();

        return new Pair<>(wordCount, letterCount);
    }

}
