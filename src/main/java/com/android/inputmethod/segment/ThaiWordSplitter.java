package com.android.inputmethod.segment;

import com.bralerix.inputmethod.keyboard.input.InputManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Segment Thai string into list of words.
 * 1. Split the string by whitespace
 * 2. For each sub string, split into different characters
 * 3. Combine the characters into the longest word if the combined string
 * exists in the dictionary.
 */
public class ThaiWordSplitter {
    /**
     * Characters that never end a candidate word. When the next character is in this set, the
     * candidate is extended by one, so vowels and tone marks stay with their consonant.
     */
    private static Set<Character> thaiVowels = new HashSet<Character>() {{
        // Thai vowel symbols, including known vowel modifiers.
        add('\u0e31');
        add('\u0e33');
        add('\u0e34');
        add('\u0e35');
        add('\u0e36');
        add('\u0e37');
        add('\u0e38');
        add('\u0e39');
        add('\u0e3a');

        // MAITAIKHU.
        add('\u0e47');

        // Thai Tone Marks.
        add('\u0e48');
        add('\u0e49');
        add('\u0e4a');
        add('\u0e4b');

        // THANTHAKHAT, which functions similar to a vowel modifier in some cases.
        add('\u0e4c');
        add('\u0e4d');
        add('\u0e4e');
    }};


    /**
     * Greedy longest-match segmentation of each space-separated part. Unmatched characters between
     * words are emitted together as one piece. Empty parts from extra spaces yield nothing, and a
     * null text throws.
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
                // Candidates are at most 40 characters long. For example, with a part of length 3
                // at leftIndex 0, maxIndex is min(41, 4) = 4, so j goes from 1 to 3.
                int maxIndex = Math.min(41, part.length() - leftIndex + 1);

                while (j < maxIndex) { // try to cut as many characters as possible
                    // True only while leftIndex + j is inside the part. A skip can reach maxIndex
                    // and end the loop without looking up that candidate.
                    if ((j + 1 < part.length() - leftIndex + 1)) {
                        char nextChar = part.substring(leftIndex + j, leftIndex + j + 1).charAt(0);
                        if (thaiVowels.contains(nextChar)) {
                            j = j + 1;
                            continue;
                        }
                    }

                    textToSearch = part.substring(leftIndex, leftIndex + j);

                    // hack to support thai special character
                    String thaiSpecialChar = textToSearch.substring(textToSearch.length()-1);
                    // A trailing special character closes the word at once without a dictionary
                    // lookup, provided nothing has matched yet or the last match ended just before
                    // it.
                    if (thaiSpecialChar.equals("\u0e46")) {
                        if (wordRightIndex == 0 || wordRightIndex == j - 1) {
                            wordRightIndex = j;
                            break;
                        }
                    }

                    boolean isInDictionary = isDictionaryWord(textToSearch);
                    // Each prefix up to the cap is looked up, and the last hit wins, so the
                    // longest match is kept.
                    if (isInDictionary)
                        wordRightIndex = j;

                    j = j + 1;
                }

                // Step ahead one character; the skipped ones are flushed as a single piece before
                // the next match.
                if (wordRightIndex == 0) { // no word found to make the segmentation split
                    leftIndex = leftIndex + 1;
                    continue;
                }

                if (rightIndex != leftIndex)
                    words.add(part.substring(rightIndex, leftIndex)); // append the chars in between

                words.add(part.substring(leftIndex, leftIndex + wordRightIndex));

                // For example, a match of length 4 at index 0 moves both indexes to 4.
                leftIndex = wordLeftIndex + wordRightIndex;
                rightIndex = leftIndex;
            }

            // This is the unmatched tail, or the whole part when nothing matched.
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
