/*
 * Splits a string into words by greedy longest match against the active suggest engine's
 * dictionary. Each space-separated part is scanned from left to right. At each position every
 * prefix of up to 40 chars is looked up, and the longest dictionary hit is emitted. A run of chars
 * with no hit is emitted as one chunk between words.
 */
package com.android.inputmethod.segment;

import com.bralerix.inputmethod.keyboard.input.InputManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Segment Khmer string into list of words.
 * 1. Split the string by whitespace
 * 2. For each sub string, split into different characters
 * 3. Combine the characters into the longest word if the combined string
 * exists in the dictionary.
 */
public class KhmerWordSplitter {
    /**
     * A candidate is never cut right before one of these chars, so a dependent vowel stays with
     * the char it follows.
     */
    private static Set<Character> khmerDependentVowels = new HashSet<Character>() {{
        // khmer dependent vowels
        add('\u17b6');
        add('\u17b7');
        add('\u17b8');
        add('\u17b9');
        add('\u17ba');

        add('\u17bb');
        add('\u17bc');
        add('\u17bd');
        add('\u17be');
        add('\u17bf');

        add('\u17c0');
        add('\u17c1');
        add('\u17c2');
        add('\u17c3');
        add('\u17c4');

        add('\u17c5');
        add('\u17c6');
        add('\u17c7');
        add('\u17c8');

        add('\u17c9');
        add('\u17ca');
        add('\u17cb');
        add('\u17cc');

        add('\u17cd');
        add('\u17ce');
        add('\u17cf');

        add('\u17d0');
        add('\u17d1');
        add('\u17d2');
        add('\u17d3');

        add('\u17dd');
    }};


    public static List<String> splitWords(String text) {
        List<String> words = new ArrayList<String>();

        // Runs of spaces produce empty parts, which add nothing, and a null text throws.
        String[] parts = text.split(" ");

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];

            int leftIndex = 0;
            int rightIndex = 0;

            while (leftIndex < part.length()) {
                String textToSearch;
                int wordLeftIndex = leftIndex;
                int wordRightIndex = 0;
                int j = 1;
                // Lengths from 1 to min(40, chars left) are tried, and each tried length is a
                // separate dictionary lookup.
                int maxIndex = Math.min(41, part.length() - leftIndex + 1);

                while (j < maxIndex) { // try to cut as many characters as possible
                    // True when a char follows the candidate, so the last possible length is never
                    // skipped.
                    if ((j + 1 < part.length() - leftIndex + 1)) {
                        char nextChar = part.substring(leftIndex + j, leftIndex + j + 1).charAt(0);
                        if (khmerDependentVowels.contains(nextChar)) {
                            j = j + 1;
                            continue;
                        }
                    }

                    textToSearch = part.substring(leftIndex, leftIndex + j);

                    // hack to support khmer special character (ៗ)
                    String khmerSpecialChar = textToSearch.substring(textToSearch.length()-1);
                    if (khmerSpecialChar.equals("\u17d7")) {
                        if (wordRightIndex == 0 || wordRightIndex == j - 1) {
                            wordRightIndex = j;
                            break;
                        }
                    }

                    boolean isInDictionary = isDictionaryWord(textToSearch);
                    if (isInDictionary)
                        wordRightIndex = j;

                    j = j + 1;
                }

                if (wordRightIndex == 0) { // no word found to make the segmentation split
                    leftIndex = leftIndex + 1;
                    continue;
                }

                if (rightIndex != leftIndex)
                    words.add(part.substring(rightIndex, leftIndex)); // append the chars in between

                // Example with only "ab" in the dictionary: for part "xyab" nothing matches at 0
                // or 1, "ab" matches at 2, so "xy" and then "ab" are added.
                words.add(part.substring(leftIndex, leftIndex + wordRightIndex));

                leftIndex = wordLeftIndex + wordRightIndex;
                rightIndex = leftIndex;
            }

            // Chars after the last match, or the whole part when nothing matched, become the final
            // piece.
            String lastWord = part.substring(rightIndex);

            if (lastWord.length() != 0)
                words.add(part.substring(rightIndex));
        }

        return words;
    }

    public static boolean isDictionaryWord(String word) {
        return InputManager.getInstance().getSuggestEngine().isInDictionary(word);
    }
}
