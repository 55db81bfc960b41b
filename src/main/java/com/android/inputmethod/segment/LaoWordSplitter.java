package com.android.inputmethod.segment;

import com.bralerix.inputmethod.keyboard.input.InputManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Segment Lao string into list of words.
 * 1. Split the string by whitespace
 * 2. For each sub string, split into different characters
 * 3. Combine the characters into the longest word if the combined string
 * exists in the dictionary.
 */
public class LaoWordSplitter {
    /**
     * Characters that never end a candidate word. When the next character is in this set, the
     * candidate grows by one. Repeated entries have no effect in a set.
     */
    private static Set<Character> laoVowels = new HashSet<Character>() {{

        // Lao vowels, including known vowel modifiers.
        add('\u0eb0');
        add('\u0eb2');
        add('\u0eb4');
        add('\u0eb5');
        add('\u0eb6');
        add('\u0eb7');
        add('\u0eb8');
        add('\u0eb9');

        add('\u0ecd');

        add('\u0ec9');
        add('\u0ecb');
        add('\u0eca');
        add('\u0ec8');

        add('\u0ebb');

        add('\u0eb1');
        add('\u0ec9');
        add('\u0eb9');
        add('\u0eb3');

    }};


    /**
     * Greedy longest-match segmentation of each space-separated part. Runs of characters that no
     * dictionary prefix covers are emitted as one piece. Empty parts add nothing, and a null text
     * throws.
     */
    public static List<String> splitWords(String text) {
        List<String> words = new ArrayList<String>();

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
                // The cap is lower than for Khmer and Thai: candidates are at most 22 characters.
                // For example, with a part of length 30 at leftIndex 0, j goes from 1 to 22.
                int maxIndex = Math.min(23, part.length() - leftIndex + 1);

                while (j < maxIndex) { // try to cut as many characters as possible
                    // Holds only while leftIndex + j is inside the part. A skip may take j to
                    // maxIndex and end the loop without a lookup.
                    if ((j + 1 < part.length() - leftIndex + 1)) {
                        char nextChar = part.substring(leftIndex + j, leftIndex + j + 1).charAt(0);
                        if (laoVowels.contains(nextChar)) {
                            j = j + 1;
                            continue;
                        }
                    }

                    textToSearch = part.substring(leftIndex, leftIndex + j);

                    // hack to support laotian special character
                    String laoSpecialChar = textToSearch.substring(textToSearch.length()-1);
                    // The special character ends the word at once, with no dictionary check, but
                    // only if nothing has matched yet or the last match ended one character
                    // earlier.
                    if (laoSpecialChar.equals("\u0ec6")) {
                        if (wordRightIndex == 0 || wordRightIndex == j - 1) {
                            wordRightIndex = j;
                            break;
                        }
                    }

                    boolean isInDictionary = isDictionaryWord(textToSearch);
                    // Later hits overwrite earlier ones, so the longest dictionary prefix wins.
                    if (isInDictionary)
                        wordRightIndex = j;

                    j = j + 1;
                }

                // Advance by one character; the unmatched characters stay pending from rightIndex.
                if (wordRightIndex == 0) { // no word found to make the segmentation split
                    leftIndex = leftIndex + 1;
                    continue;
                }

                if (rightIndex != leftIndex)
                    words.add(part.substring(rightIndex, leftIndex)); // append the chars in between

                words.add(part.substring(leftIndex, leftIndex + wordRightIndex));

                // For example, a match of length 2 found at index 3 continues the scan at index 5.
                leftIndex = wordLeftIndex + wordRightIndex;
                rightIndex = leftIndex;
            }

            // This is the unmatched tail, or the whole part if no word was found.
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
