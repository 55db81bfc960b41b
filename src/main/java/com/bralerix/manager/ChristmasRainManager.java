/*
 * Detects when typed text ends in one of a fixed set of holiday phrases in several languages, and
 * on a match logs a gift-rain event to two analytics sinks. initWords must run before
 * endsWithChristmasWord; until then the phrase set is null and every check returns false.
 * initWords also caches the shortest phrase length, so input that is too short is rejected before
 * the set is scanned. The image-rain switch is read on its own from remote config.
 */
package com.bralerix.manager;

import android.text.TextUtils;

import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

import java.util.HashSet;
import java.util.Set;

public class ChristmasRainManager {

    /**
     * Stays null until initWords builds it, and while null no input can match.
     */
    private static Set<String> christmasWords;
    /**
     * Length of the shortest phrase in the set; with the phrases below that is 4 (for example
     * "reno"), so any shorter input returns false at once.
     */
    private static int minWordLength;

    /**
     * On only when the remote value is exactly "1"; a missing key falls back to "0", which means
     * off.
     */
    public static boolean isImageRainEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString("image_rain", "0"));
    }

    public static boolean endsWithChristmasWord(String word) {
        if (TextUtils.isEmpty(word) || christmasWords == null)
            return false;
        if (word.length() < minWordLength)
            return false;
        int wordLength = word.length();
        for (String w : christmasWords) {
            int wLength = w.length();
            // The phrase must match the tail of the input ignoring case, and must either be the
            // whole input or follow a non-letter; for "happy santa" (length 11) and "Santa"
            // (length 5) the tail from index 6 matches and index 5 is a space, so it counts, while
            // in "xsanta" the preceding 'x' is a letter and it does not.
            if (wordLength >= wLength && word.substring(wordLength - wLength).equalsIgnoreCase(w)
                    && (wordLength == wLength || !Character.isLetter(word.charAt(wordLength - wLength - 1)))) {
                // Logs only for the first phrase found and stops; HashSet order is unspecified,
                // but the result is true whichever phrase matches.
                showGiftRain();
                return true;
            }
        }
        return false;
    }

    public static void initWords() {
        // Builds the set only once; later calls leave the existing set and minimum length
        // unchanged.
        if (christmasWords == null) {
            christmasWords = createWords();
            int minLength = Integer.MAX_VALUE;
            for (String word : christmasWords) {
                int wLength = word.length();
                if (minLength > wLength) {
                    minLength = wLength;
                }
            }
            minWordLength = minLength;
        }
    }

    private static void showGiftRain() {
        TraceLogger.logEvent(AppContext.getContext(), "santa_gift_rain", "show", "show");
        AnalyticsManager.getInstance().logEventWithFlags("santa_gift_rain_show", 2);
    }

    private static Set<String> createWords() {
        Set<String> words = new HashSet<>();
        words.add("Christmas");
        words.add("Merry christmas");
        words.add("Santa Claus");
        words.add("Santa");
        words.add("Father Christmas");
        words.add("reindeer");
        words.add("Christmas tree");

        words.add("Noël");
        words.add("Joyeux Noël");
        words.add("père Noël");
        words.add("renne");
        words.add("Sapin de Noël");

        words.add("Navidad");
        words.add("Feliz Navidad");
        words.add("Papá Noel");
        words.add("reno");
        words.add("árbol de Navidad");

        words.add("Natal");
        words.add("Feliz Natal");
        words.add("Papai Noel");
        words.add("rena");
        words.add("árvore de Natal");

        words.add("Счастливого Рождества");
        words.add("Санта Клаус");
        words.add("северный олень");
        words.add("Рождественская елка");

        words.add("Selamat Natal");
        words.add("Sinterklas");
        words.add("rusa kutub");
        words.add("pohon Natal");

        return words;
    }
}
