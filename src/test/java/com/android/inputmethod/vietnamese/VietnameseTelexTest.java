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

    @Test
    public void toneGoesOnTheMainVowelOfTheSyllable() {
        // Open ua takes the tone on u; after qu the u is part of the initial.
        assertEquals("m\u00f9a", type("muaf"));
        assertEquals("qu\u00e0", type("quaf"));
        // With modernOrthography the open oa and uy take the tone on their second vowel.
        assertEquals("ho\u00e0", type("hoaf"));
        assertEquals("thu\u1ef7", type("thuyr"));
        // With a final consonant the tone goes on their second vowel, whichever key comes first.
        assertEquals("ho\u00e0n", type("hoanf"));
        assertEquals("ho\u00e0n", type("hoafn"));
        assertEquals("hu\u1ef3nh", type("huynhf"));
        // Typing the tone key again takes the tone off and keeps the key as a letter.
        assertEquals("mas", type("mass"));
    }
}
