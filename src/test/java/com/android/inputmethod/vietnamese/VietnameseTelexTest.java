package com.android.inputmethod.vietnamese;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VietnameseTelexTest {
    private final VietnameseTelex telex = VietnameseTelex.getInstance(true);

    /** Feeds the keys one by one, as the keyboard does, and returns the syllable. */
    private String type(String keys) {
        String syllable = "";
        for (int i = 0; i < keys.length(); i++) {
            syllable = telex.typeLetter(syllable, keys.charAt(i), keys.substring(0, i + 1));
        }
        return syllable;
    }

    @Test
    public void typedLettersBecomeSyllablesWithTheirMarks() {
        assertEquals("việt", type("vieetj"));
        assertEquals("tiếng", type("tieengs"));
        assertEquals("đường", type("dduwowngf"));
        assertEquals("ư", type("w"));
    }
}
