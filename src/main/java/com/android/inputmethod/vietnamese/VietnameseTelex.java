/*
 * Turns one Telex keystroke into the next state of a Vietnamese syllable. typeLetter decomposes
 * the current syllable to NFD, so vowel marks and tone marks become separate combining characters
 * in a mutable list. parseSyllable then splits that list into initial, nucleus and final and
 * records where each mark and key vowel sits. A handler chosen by the key edits the list in place
 * using those recorded indices, and the result is recomposed to NFC. When a tone exists and the
 * edit may change where it belongs, the tone is stripped and typed again through a recursive call
 * with the lenient field set, so addLetter picks its new spot.
 */
package com.android.inputmethod.vietnamese;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VietnameseTelex {
    /**
     * Created on the first getInstance call; that call's orthography choice holds for every later
     * caller, whose argument is then ignored.
     */
    private static VietnameseTelex instance = null;

    // Selects where the tone mark goes in diphthongs such as oa, oe, uy.
    private boolean modernOrthography;

    // Accept invalid Vietnamese syllables. True when recursively correcting
    // typed letter.
    private boolean lenient = false;

    /**
     * The constructor lists the keys s, f, r, x, j and the combining acute, grave, hook above,
     * tilde and dot below in the same order. markToToneKey is the reverse lookup, used to spot a
     * repeated tone key and to re-type a tone.
     */
    private Map<Character, Character> toneKeyToMark;
    private Map<Character, Character> markToToneKey;
    /**
     * The five combining tone marks. parseSyllable records their index in tonePos and leaves them
     * out of the nucleus string.
     */
    private Set<Character> toneMarks;

    private Set<Character> vowels;
    /**
     * Checked against the lowercased key to decide whether an existing tone must be placed again
     * after the edit.
     */
    private Set<Character> vowelsAndW;

    /**
     * Vowel letters plus the combining circumflex, horn and breve. readOnset stops at the first of
     * these, and the nucleus loop in parseSyllable keeps going while it sees one of them or a tone
     * mark.
     */
    private Set<Character> vowelsWithMarks;
    /**
     * Holds tone marks and vowel marks together, so diacriticPos ends up at the last mark of
     * either kind in the nucleus.
     */
    private Set<Character> diacritics;
    /**
     * Keys that typeLetter acts on. Any other key, including g and h, is appended without parsing,
     * so finals such as ng and nh are built from plain appends.
     */
    private Set<Character> typingKeys;
    
    // Initial consonants (phụ âm đầu)
    private Set<String> initials;
    // Final consonants (phụ âm cuối)
    private Set<String> finals;

    /**
     * Every allowed nucleus-plus-final string, with marks as combining characters and no tone. A
     * syllable with a final is valid only when its rhyme is in this set.
     */
    private Set<String> validEndings;
    // Nguyên âm đôi
    private Set<String> diphthongs;
    // Valid vowel nuclei
    private Set<String> nuclei;

    // Syllable state.
    private class SyllableState {
        // Whether the syllable is a valid Vietnamese syllable.
        boolean valid = true;

        // tonePos == -1 if there is no tone. aPos == -1 means there is
        // no 'a' in the vowel, similarly with ePos, oPos.
        int tonePos = -1;
        /**
         * All indices point into the NFD character list given to parseSyllable, so they stay
         * correct only until that list is edited.
         */
        int aPos = -1;
        int ePos = -1;
        int oPos = -1;
        /**
         * Index of the first u that is not the u of qu.
         */
        int uPos = -1;
        boolean hasSecondU = false;
        /**
         * Index of the last tone or vowel mark seen. The z key removes it when there is no tone.
         */
        int diacriticPos = -1;
        /**
         * Each of these holds the index of the combining breve, the circumflex or the first horn.
         * With two horns, as in ươ, the later horn goes to secondHornPos.
         */
        int brevePos = -1;
        int circumflexPos = -1;
        int hornPos = -1;
        // [ươ][ou]
        int secondHornPos = -1;

        /**
         * Starts as the consonant onset. parseSyllable appends the u of qu or the i of gi here, so
         * "qu" and "gi" can appear even though the initials set only lists q and g.
         */
        String initialPart = "";
        String nucleusPart = "";
        /**
         * Set once the trailing consonants form a known final, even if the rhyme later fails the
         * validEndings check.
         */
        String finalPart = "";
        // read as "vần": nucleusPart + finalPart.
        String rhyme = "";
    };

    /**
     * Walks the list in three passes: consonant onset, a run of vowels and marks, then trailing
     * consonants. It returns at the first failed check with valid false and the later fields left
     * at their defaults. An empty list yields a valid, empty state.
     */
    private SyllableState parseSyllable(ArrayList<Character> s) {
        SyllableState state = new SyllableState();

        if (s.size() == 0) {
            return state;
        }

        // A lowercase q not followed by u rejects the syllable at once.
        if (s.size() >= 2 && s.get(0) == 'q' && s.get(1) != 'u') {
            state.valid = false;
            return state;
        }

        StringBuilder builder = new StringBuilder();
        // The onset is lowercased. i is now the index of the first vowel or vowel mark, or
        // s.size() when there is none.
        int i = readOnset(s, 0, builder);
        String initialPart = builder.toString();
        // An empty onset is allowed, since a syllable may begin with a vowel.
        if (initialPart.length() != 0 && !initials.contains(initialPart)) {
            state.valid = false;
            return state;
        }

        state.initialPart = initialPart;

        builder = new StringBuilder();

        for (; i < s.size(); ++i) {
            char c = toLower(s.get(i));
            // The letter is lowercased for the vowel test, but the tone-mark test uses the raw
            // character; combining marks have no case.
            if (!vowelsWithMarks.contains(c) && !toneMarks.contains(s.get(i))) {
                break;
            }
            // diacritics also holds the tone marks, so this branch runs for tone marks too and
            // moves diacriticPos onto them.
            if (diacritics.contains(c)) {
                if (c == '\u0306') {
                    state.brevePos = i;
                } else if (c == '\u031B') {
                    if (state.hornPos == -1) {
                        state.hornPos = i;
                    } else {
                        state.secondHornPos = i;
                    }
                } else if (c == '\u0302') {
                    state.circumflexPos = i;
                }

                state.diacriticPos = i;
            }
            // Tone marks are recorded but never appended, so nucleusPart is compared against
            // nuclei without tones. For "hoá" in NFD (h, o, a, acute) the nucleus is "oa" and
            // tonePos is 3.
            if (toneMarks.contains(c)) {
                state.tonePos = i;
            } else {
                boolean appendCharToBuilder = true;

                switch (c) {
                    case 'a':
                        if (state.aPos == -1) {
                            state.aPos = i;
                        } else {
                            // Use invalid index such as s.size() to mark a
                            // repeated vowel.
                            state.aPos = s.size();
                        }
                        break;
                    case 'e':
                        if (state.ePos == -1) {
                            state.ePos = i;
                        } else {
                            state.ePos = s.size();
                        }
                        break;
                    case 'o':
                        if (state.oPos == -1) {
                            state.oPos = i;
                        } else {
                            // Use oPos == s.size() to mark a repeated o.
                            state.oPos = s.size();
                        }
                        break;
                    case 'u':
                        // The u right after a leading q belongs to the initial, so "quy" parses as
                        // initial "qu" and nucleus "y".
                        if (initialPart.equals("q") && i == 1) {
                            state.initialPart += "u";
                            appendCharToBuilder = false;
                        } else {
                            if (state.uPos == -1) {
                                state.uPos = i;
                            } else {
                                state.hasSecondU = true;
                            }
                        }
                        break;
                    case 'i':
                        // In the same way "gia" parses as initial "gi" and nucleus "a". A bare
                        // "gi" has an empty nucleus, a case that addLetter and typeLetter treat
                        // specially.
                        if (initialPart.equals("g") && i == 1) {
                            state.initialPart += "i";
                            appendCharToBuilder = false;
                        }
                        break;
                    default:
                        break;
                }

                if (appendCharToBuilder) {
                    builder.append(toLower(s.get(i)));
                }
            }
        }

        String nucleusPart = builder.toString();
        // Nucleus invalid. return.
        if (!lenient && nucleusPart.length() > 0 && !nuclei.contains(nucleusPart)) {
            state.valid = false;
            return state;
        }

        state.nucleusPart = nucleusPart;

        builder = new StringBuilder();
        // readOnset is reused to collect the final. If it stops before the end, a vowel follows
        // the consonants, as in "ana", and the syllable is rejected.
        int k = readOnset(s, i, builder);
        // More letters after the final. The syllable is not valid.
        if (k != s.size()) {
            state.valid = false;
            return state;
        }

        String finalPart = builder.toString();
        String rhyme = nucleusPart + finalPart;
        state.rhyme = rhyme;

        // With a final, validity comes from the rhyme lookup. Without one, valid stays true once
        // the nucleus has passed.
        boolean validFinalPart = false;
        if (finalPart.length() > 0) {
            if (!finals.contains(finalPart)) {
                state.valid = false;
                return state;
            } else {
                state.finalPart = finalPart;
            }

            // The rhyme must be one of the known valid endings.
            if (validEndings.contains(rhyme)) {
                validFinalPart = true;
            }
        }

        // Else if finalPart == "", this syllable is valid.
        if (finalPart.length() > 0) {
            state.valid = validFinalPart;
        }

        // Syllables starting with qu get extra rhyme rules that can flip the result either way.
        if (state.initialPart.equals("qu")) {
            checkSpecialEnding(state);
        }
        return state;
    }

    /**
     * Double-checked creation of the shared instance. The orthography argument only takes effect
     * on the call that builds it.
     */
    public static VietnameseTelex getInstance(boolean modernOrthography) {
        if (instance == null) {
            synchronized (VietnameseTelex.class) {
                if (instance == null) {
                    instance = new VietnameseTelex(modernOrthography);
                }
            }
        }
        return instance;
    }

    private char toLower(char v) {
        return Character.toLowerCase(v);
    }

    /**
     * Fills every lookup table once. The tables hold lowercase text with vowel marks written as
     * combining characters after their letter, which matches the NFD list that parseSyllable
     * reads.
     */
    private VietnameseTelex(boolean modernOrthography) {
        this.modernOrthography = modernOrthography;
        toneMarks = VietCharUtils.toCharSet("\u0301\u0300\u0309\u0303\u0323");

        // The key string and the mark string are in matching order: s acute, f grave, r hook
        // above, x tilde, j dot below.
        toneKeyToMark = VietCharUtils.toCharMap("sfrxj".toCharArray(),
                "\u0301\u0300\u0309\u0303\u0323".toCharArray());
        markToToneKey = VietCharUtils.toCharMap("\u0301\u0300\u0309\u0303\u0323".toCharArray(),
                "sfrxj".toCharArray());

        vowels = VietCharUtils.toCharSet("aeiouy");
        vowelsAndW = VietCharUtils.toCharSet("aeiouyw");
        vowelsWithMarks = VietCharUtils.toCharSet("aeiouy\u0302\u031b\u0306");
        diacritics = VietCharUtils.toCharSet("\u0301\u0300\u0309\u0303\u0323\u0302\u031b\u0306");

        // Telex keys handled by typeLetter: tone keys, z to remove a mark, vowel keys, w, d and
        // the letters that start a final.
        String typingKeysString = "frxjszaeowdiuycptmn"; 
        

        typingKeys = VietCharUtils.toCharSet(typingKeysString);

        // Only the first letters of qu and gi are needed here, because parseSyllable extends them.
        // đ is a single character that NFD does not split.
        initials = VietCharUtils.toStringSet(new String[] {
            "b", "c", "ch", "d", "đ", "g", "gh", "h", "k",
            "kh", "l", "m", "n", "ng", "ngh", "nh", "p",
            "ph", "q", "r", "s", "t", "th", "tr", "v", "x" 
        });

        finals = VietCharUtils.toStringSet(new String[] {
            "c", "ch", "p", "t", "m", "n", "ng", "nh" 
        });

        // Build the set of all allowable endings of all Vietnamese syllables.
        validEndings = buildValidEndings();

        // Nuclei whose tone position in addLetter depends on modernOrthography, and whose tone
        // typeLetter places again when a final consonant is typed.
        diphthongs = VietCharUtils.toStringSet(new String[] {
            "oa","oe","oo","uy","oai","oay","oeo"
        });
        // Accepted nuclei without tone marks, with each vowel mark after its letter; for example
        // ươ appears as u, horn, o, horn.
        nuclei = VietCharUtils.toStringSet(new String[] {
            "a", "e", "i", "o", "u", "y", "a\u0302", "e\u0302", "o\u0302", "a\u0306", "o\u031B",
            "u\u031B", "ia", "ua", "ai", "oi", "ui", "ao", "eo", "au", "iu", "ay", "oa", "oe", "oo",
            "uy", "uo\u031B", "uya", "u\u031Ba", "oai", "o\u0302i", "o\u031Bi", "u\u031Bi", "oeo",
            "oao", "a\u0302u", "e\u0302u", "uyu", "u\u031Bu", "a\u0302y", "oa\u0306", "ua\u0302",
            "ie\u0302", "ue\u0302", "uo\u0302", "uo\u0302i", "u\u031Bo\u031B", "ye\u0302u", "uye\u0302",
            "ie\u0302u", "u\u031Bo\u031Bu", "u\u031Bo\u031Bi", "oay", "eu", "uo", "ye", "ie", "ue",
            "uu", "ieu", "ye\u0302", "uye", "uo\u0302", "u\u031Bo", "uoi", "ua\u0306", "yeu",
            "u\u031Bo\u0302", "uou", "a\u0306u", "a\u0306y", "o\u0302e", "o\u031Ba", "u\u031Boi",
            "u\u031Bou"
         });
    }

    // Read consonants in s starting at pos, up to the first vowel or mark.
    private int readOnset(ArrayList<Character> s, int pos, StringBuilder builder) {
        // Collects lowercased characters into builder until a vowel or vowel mark, and returns the
        // stop index or s.size(). It is used for both the initial and the final.
        int i = pos;
        while (i < s.size() && !vowelsWithMarks.contains(toLower(s.get(i)) )) {
            builder.append(toLower(s.get(i)));
            ++i;
        }
        return i;
    }

    // Builds all valid nucleus + final combinations.
    private HashSet<String> buildValidEndings() {
        // Each addCombinations call adds the cross product of its nuclei and finals; for example
        // "a" with "ng" gives "ang". The set drops repeats across groups.
        HashSet<String> sNucleusFinalCiNgT = new HashSet<String>();

        addCombinations(sNucleusFinalCiNgT, new String[] { "a" }, new String[] {
                "c", "ng", "t", "n", "nh", "ch", "p", "m"
        });

        addCombinations(sNucleusFinalCiNgT, new String[] {
                "a\u0302", "a\u0306", "e", "u\u031Bo\u031B", "uo\u031B", "uo\u0302", "u\u031Bo\u0302",
                "uo", "u\u031Bo", "u", "e\u0302", "ie", "ie\u0302", "o", "o\u0302", "o\u031B"
        }, new String[] {
                "c", "ng", "t", "n", "p", "m"
        });

        addCombinations(sNucleusFinalCiNgT,
                new String[] { "e\u0302", "e", "i" }, new String[] {
                        "t", "n", "nh", "ch", "p", "m"
                });

        addCombinations(sNucleusFinalCiNgT, new String[] {
                "uo\u0302", "oa\u0306", "oa", "o\u031Ba\u0306", "o\u031Ba", "o\u0302a\u0306",
                "o\u0302a", "u\u031Bo\u0302", "uo", "u\u031Bo", "uo\u031B", "u\u031Bo\u031B",
        }, new String[] {
                "c", "ng", "t", "n"
        });

        addCombinations(sNucleusFinalCiNgT, new String[] {
                "oa\u0306", "oa", "o\u031Ba\u0306", "o\u031Ba", "o\u0302a\u03AB", "o\u0302a",
        }, new String[] { "ch", "nh" });

        addCombinations(sNucleusFinalCiNgT, new String[] {
                "oo", "u\u031B", "u"
        }, new String[] {
                "c", "ng"
        });

        // Rhymes outside the grouped patterns are added one by one.
        sNucleusFinalCiNgT.add("u\u031Bt");
        sNucleusFinalCiNgT.add("ut");

        sNucleusFinalCiNgT.add("yp");

        addCombinations(sNucleusFinalCiNgT, new String[] {
                "o\u031B", "oe", "o\u0302e", "o\u031Be", "uye", "uye\u0302", "u\u031Bye",
                "u\u031Bye\u0302", "ua\u0302", "ua", "u\u031Ba\u0306", "u\u031Ba", "u\u031Ba\u0302"
        }, new String[] {
                "t", "n"
        });

        sNucleusFinalCiNgT.add("o\u031Bp");
        sNucleusFinalCiNgT.add("o\u0302p");
        sNucleusFinalCiNgT.add("op");
        sNucleusFinalCiNgT.add("o\u031Bm");
        sNucleusFinalCiNgT.add("o\u0302m");
        sNucleusFinalCiNgT.add("om");

        addCombinations(sNucleusFinalCiNgT, new String[] {
                "ua\u0302", "ua", "u\u031Ba\u0306", "u\u031Ba", "u\u031Ba\u0302"
        }, new String[] {
                "ng"
        });

        addCombinations(sNucleusFinalCiNgT, new String[] {
                "uy", "ue\u0302", "ue", "u\u031By", "u\u031Be\u0302", "u\u031Be"
        }, new String[] {
                "nh", "ch"
        });

        sNucleusFinalCiNgT.add("uyt");
        sNucleusFinalCiNgT.add("u\u031Byt");
        return sNucleusFinalCiNgT;
    }

    /**
     * Adjusts validity for syllables starting with qu. A rhyme that is otherwise valid, such as
     * "âm" or "yp", is rejected after qu. "yen", "yet", "ynh", "yên" and "yêt" are not in
     * validEndings but are accepted here. This runs only when parsing reached the end, so a
     * syllable rejected earlier stays rejected.
     */
    private void checkSpecialEnding(SyllableState state) {
        if (state.valid) {
            switch (state.rhyme) {
                case "a\u0302m":
                case "a\u0302p":
                case "a\u0302c":
                case "e\u0302t":
                case "e\u0302p":
                case "e\u0302m":
                case "e\u0302n":
                case "yp":
                    state.valid = false;
                    break;
            }
        } else {
            switch (state.rhyme) {
                case "yen":
                case "yet":
                case "ynh":
                case "ye\u0302n":
                case "ye\u0302t":
                    state.valid = true;
                    break;
            }
        }
    }

    /**
     * Inserts a tone mark at the vowel that should carry it. The order of checks sets the
     * priority: bare gi, then a breve or circumflex, then a horn, then the diphthong rule, and
     * last the middle of the nucleus. The state's indices must still match the list.
     */
    private void addLetter(ArrayList<Character> s, SyllableState state, char c) {
        String v = state.nucleusPart;
        String w = state.initialPart;

        int brevePos = state.brevePos;
        int circumflexPos = state.circumflexPos;
        int hornPos = state.hornPos;
        int secondHornPos = state.secondHornPos;

        // For a bare gi the mark goes at index 2, right after the i, giving for example "gì".
        if (v.length() == 0 && w.equals("gi")) {
            s.add(2, c);
            return;
        }

        // A breve wins over a circumflex. The mark is placed right after that vowel mark, so both
        // sit on the same vowel.
        if (insertAfter(s, c, brevePos, circumflexPos)) {
            return;
        }

        // With two horns, as in ươ, the second is preferred, so the tone lands on ơ.
        if (insertAfter(s, c, secondHornPos, hornPos)) {
            return;
        }

        // Placement for the diphthongs oa, oe, oo, uy, oai, oay and oeo. When modernOrthography is
        // false and no final consonant follows, the mark goes after the first vowel ("hoa" gives
        // "hóa"); otherwise it goes after the second vowel ("hoá", "hoán").
        int pos = w.length();
        // pos starts at the initial's length, which is the list index where the nucleus begins; qu
        // and gi count fully. Outside the diphthongs the mark goes at pos + (length + 1) / 2. So
        // "hai" (h, a, i) gets index 2, right after the a, and becomes "hài".
        if (diphthongs.contains(v)) {
            if (!modernOrthography && state.finalPart.isEmpty()) {
                ++pos;
            } else {
                pos += 2;
            }
            s.add(pos, c);
            return;
        }

        // Ghi vào giữa v.
        s.add(pos + (v.length() + 1) / 2, c);
    }

    /**
     * Applies w. It adds a horn or breve where the nucleus and final allow one. A second w removes
     * an existing breve or horn and types the w itself. Otherwise the key is appended. plainText
     * is used only to tell whether a lone ư should turn back into w.
     */
    private void handleW(ArrayList<Character> s, SyllableState state, char c, String plainText) {
        String v = state.nucleusPart;
        String w = state.initialPart;
        String x = state.finalPart;

        final int brevePos = state.brevePos;
        final int circumflexPos = state.circumflexPos;
        final int hornPos = state.hornPos;
        final int secondHornPos = state.secondHornPos;
        final int tonePos = state.tonePos;
        int aPos = state.aPos;
        int oPos = state.oPos;
        int uPos = state.uPos;

        // No vowel yet: append ư.
        if (v.length() == 0 && toLower(s.get(0)) != 'q') {
            s.add(c == 'w' ? 'u' : 'U');
            s.add('\u031B');
            return;
        }

        // Undo the breve.
        if (brevePos != -1) {
            s.remove(brevePos);
            s.add(c);
            return;
        }

        // Undo ư; turn it back into w when it was typed as a lone w.
        if (v.equals("u\u031B")) {
            s.remove(hornPos);

            String plainTextLower = plainText.toLowerCase();

            if (!plainTextLower.contains("u") && tonePos == -1) {
                s.set(uPos, s.get(uPos) == 'u' ? 'w' : 'W');
            } else {
                s.add(c);
            }
            return;
        } else {
            // [ươ][ou] cases.
            if (v.equals("u\u031Bo\u031B") || v.equals("u\u031Bo\u031Bi") ||
                    v.equals("u\u031Bo\u031Bu")) {
                s.remove(secondHornPos);
            }

            // Each of these nuclei loses its horn and the w is typed as a letter; for example "ơ"
            // becomes "ow".
            if (v.equals("o\u031B") || v.equals("o\u031Bi") || v.equals("u\u031Bi") ||
                    v.equals("u\u031Bu") || v.equals("u\u031Bo\u031B") || v.equals("u\u031Bo\u031Bu") ||
                    v.equals("u\u031Bo\u031Bi")) {
                s.remove(hornPos);
                s.add(c);
                return;
            }
        }

        // â -> ă.
        if (v.equals("a\u0302")) {
            s.set(circumflexPos, '\u0306');
            return;
        }

        if (x.length() != 0) {
            // uc, ung, ut -> ưc, ưng, ưt.
            if (v.equals("u") && (x.equals("c") || x.equals("ng") || x.equals("t"))) {
                // Inserting at uPos + 1 puts the horn directly after the u: "cung" becomes "cưng".
                ++uPos;
                s.add(uPos, '\u031B');
                return;
            }

            // o -> ơ unless the final is c or ng.
            if (v.equals("o") && !x.equals("c") && !x.equals("ng")) {
                // o takes a horn unless the final is c or ng: "on" becomes "ơn".
                ++oPos;
                s.add(oPos, '\u031B');
                return;
            }

            // ô -> ơ unless the final is c or ng.
            if (v.equals("o\u0302") && !x.equals("c") && !x.equals("ng")) {
                // ô with such a final swaps its circumflex for a horn: "ôn" becomes "ơn".
                s.set(circumflexPos, '\u031B');
                return;
            }

            // Other nuclei take a breve or horn only when the final is not ch or nh. With ch or nh
            // the w falls through and is appended.
            if (!x.equals("ch") && !x.equals("nh")) {
                switch (v) {
                    case "a":
                    case "oa":
                        // a and oa take a breve after the a: "an" becomes "ăn", and "oan" becomes
                        // "oăn".
                        ++aPos;
                        s.add(aPos, '\u0306');
                        return;
                    case "o\u031Ba":
                        // The breve goes in after the a first. hornPos lies before aPos, so the
                        // later removal still hits the horn, turning ơa into oă.
                        ++aPos;
                        s.add(aPos, '\u0306');
                        s.remove(hornPos);
                        return;
                    case "uo":
                        // The horn after the o is inserted first, so oPos still points at the o.
                        // The second insert at oPos then lands right after the u, and uo becomes
                        // ươ.
                        s.add(oPos + 1, '\u031B');
                        s.add(oPos, '\u031B');
                        return;
                    case "u\u031Bo":
                        ++oPos;
                        s.add(oPos, '\u031B');
                        return;
                    case "uo\u031B":
                        ++uPos;
                        s.add(uPos, '\u031B');
                        return;
                    // The circumflex is replaced before the insertion, so circumflexPos is still
                    // accurate; the u then gets its own horn, giving ươ.
                    case "uo\u0302":
                        // uô -> ươ.
                        s.set(circumflexPos, '\u031B');
                        ++uPos;
                        s.add(uPos, '\u031B');
                        return;
                    default:
                        break;
                }
            }
        } else {
            // Without a final the same kinds of edits apply to more nuclei, including those ending
            // in i or u.
            switch (v) {
                case "a":
                case "oa":
                    ++aPos;
                    s.add(aPos, '\u0306');
                    return;
                case "o\u031Ba":
                    ++aPos;
                    s.add(aPos, '\u0306');
                    s.remove(hornPos);
                    return;
                // For example "huo" becomes "huơ" while "muo" becomes "mươ". In the second branch
                // the o gets its horn first, so uPos is not shifted.
                case "uo":
                    if (w.equals("h") || w.equals("q") || w.equals("th")) {
                        // After h, q or th only the o gets a horn.
                        ++oPos;
                        s.add(oPos, '\u031B');
                    } else {
                        ++oPos;
                        s.add(oPos, '\u031B');
                        ++uPos;
                        s.add(uPos, '\u031B');
                    }
                    return;
                case "o\u0302i":
                    // ôi -> ơi
                    s.set(circumflexPos, '\u031B');
                    return;
                // For these nuclei the o is the vowel that gets the horn: "oi" becomes "ơi", and
                // "ưo" becomes "ươ".
                case "o":
                case "oi":
                case "u\u031Bo":
                case "u\u031Boi":
                case "u\u031Bou":
                    ++oPos;
                    s.add(oPos, '\u031B');
                    return;
                // Here the u gets the horn: "ua" becomes "ưa", and "uu" becomes "ưu".
                case "u":
                case "ua":
                case "uu":
                case "uo\u031B":
                case "uo\u031Bi":
                case "uo\u031Bu":
                    ++uPos;
                    s.add(uPos, '\u031B');
                    return;
                // ô changes to ơ and the u gains a horn, so "uôi" becomes "ươi".
                case "uo\u0302u":
                case "uo\u0302i":
                case "uo\u0302":
                    s.set(circumflexPos, '\u031B');
                    ++uPos;
                    s.add(uPos, '\u031B');
                    return;
                // Both vowels get horns, with the one after the o inserted first: "uoi" becomes
                // "ươi".
                case "uoi":
                case "uou":
                    s.add(oPos + 1, '\u031B');
                    s.add(oPos, '\u031B');
                    return;
                default:
                    break;
            }
        }

        // Any case not handled above types w as a letter.
        s.add(c);
    }

    /**
     * Adds every nucleus followed by every final to result.
     */
    private void addCombinations(HashSet<String> result, String[] sNucleus, String[] sFinal) {
        for (String nucleus : sNucleus) {
            for (String ending : sFinal) {
                result.add(nucleus + ending);
            }
        }
    }

    /**
     * True for c, ng, m, n and t. handleO uses it to allow uô before these finals.
     */
    private boolean isStopConsonant(String s) {
        switch (s) {
            case "c":
            case "ng":
            case "m":
            case "n":
            case "t":
                return true;
            default:
                return false;
        }
    }

    /**
     * Inserts c right after lowerPos when that is set, otherwise right after upperPos, and reports
     * whether it inserted; -1 means unset.
     */
    private boolean insertAfter(ArrayList<Character> s, char c, int lowerPos, int upperPos) {
        if (lowerPos != -1) {
            s.add(lowerPos + 1, c);
            return true;
        } else if (upperPos != -1) {
            s.add(upperPos + 1, c);
            return true;
        }

        return false;
    }

    /**
     * Applies d. A lone d or D becomes đ or Đ. A lone đ or Đ goes back to d and then gets the
     * typed d appended, so "đ" plus d gives "dd". In a longer syllable whose initial is one
     * letter, a leading d becomes đ, so "da" gives "đa". Otherwise the key is appended.
     */
    private void handleD(ArrayList<Character> s, SyllableState state, char c) {
        String w = state.initialPart;
        if (s.size() == 1) {
            switch (s.get(0)) {
                case 'd':
                    s.set(0, '\u0111');
                    return;
                case '\u0111':
                    s.set(0, 'd');
                    break;
                case 'D':
                    s.set(0, '\u0110');
                    return;
                case '\u0110':
                    s.set(0, 'D');
                    break;
            }
        } else if (w.length() == 1) {
            if (s.get(0) == 'd') {
                s.set(0, '\u0111');
                return;
            }
            if (s.get(0) == 'D') {
                s.set(0, '\u0110');
                return;
            }
        }
        s.add(c);
    }

    /**
     * Applies a by adding, changing or removing a circumflex on the a, depending on the nucleus
     * and final. With no a, or with a repeated one marked by aPos == s.size(), the key is
     * appended.
     */
    private void handleA(ArrayList<Character> s, SyllableState state, char c) {
        // v: current vowel string.
        String v = state.nucleusPart;
        int pos = state.aPos;
        String x = state.finalPart;

        final int brevePos = state.brevePos;
        final int circumflexPos = state.circumflexPos;
        final int hornPos = state.hornPos;

        if (pos == -1 || pos == s.size()) {
            // If a is invalid, just add character to the buffer.
            s.add(c);
            return;
        }

        // Delete â.
        if (circumflexPos != -1) {
            s.remove(circumflexPos);
            s.add(c);
            return;
        }

        if (x.length() > 0) {
            if (v.equals("ua") && (x.equals("ng") || x.equals("t") || x.equals("n"))) {
                // ua -> uâ.
                s.add(pos + 1, '\u0302');
                return;
            }

            // ă -> â.
            if (brevePos != -1) {
                s.set(brevePos, '\u0302');
                return;
            }

            // A single a takes a circumflex unless the final is ch or nh.
            // Otherwise the letter is appended.
            if (v.length() > 1 || x.equals("ch") || x.equals("nh")) {
                // Append at the end.
                s.add(c);
            } else {
                // For example "an" becomes "ân", while "anh" or "oan" just gets the a appended.
                s.add(pos + 1, '\u0302');
            }

            return;
        }

        // Without a final, ă, ăy and ău switch the breve to a circumflex, and a, au and ay gain
        // one after the a. ưa becomes uâ by appending the circumflex and then removing the horn,
        // and ua becomes uâ.
        switch (v) {
            case "a\u0306":
                s.set(brevePos, '\u0302');
                return;
            case "a":
            case "au":
            case "ay":
                s.add(pos + 1, '\u0302');
                return;
            case "u\u031Ba":
                s.add('\u0302');
                s.remove(hornPos);
                return;
            case "a\u0306y":
            case "a\u0306u":
                s.set(brevePos, '\u0302');
                return;
            case "ua":
                s.add('\u0302');
                return;
            default: // Falls through.
        }

        s.add(c);
    }

    /**
     * Applies e by adding or removing a circumflex, which is always inserted right after the e at
     * ePos + 1.
     */
    private void handleE(ArrayList<Character> s, SyllableState state, char c) {
        String w = state.initialPart;
        final int pos = state.ePos;
        final int circumflexPos = state.circumflexPos;
        String v = state.nucleusPart;;
        String x = state.finalPart;;
        if (pos == -1 || pos == s.size()) {
            // If e is invalid, just add character to the buffer.
            s.add(c);
            return;
        }

        // Delete ê.
        if (pos != s.size() - 1 && s.get(pos + 1) == '\u0302') {
            s.remove(circumflexPos);
            s.add(c);
            return;
        }

        if (x.length() > 0) {
            // && binds tighter than ||, so each line is a separate nucleus-and-final rule. For
            // example "ien" becomes "iên", and "quyen" (initial qu, nucleus ye) becomes "quyên",
            // while "eng" gets the e appended.
            if (v.equals("e") && !x.equals("c") && !x.equals("ng") ||
                    v.equals("oe") && (x.equals("t") || x.equals("n")) ||
                    w.equals("qu") && v.equals("ye") && (x.equals("t") || x.equals("n")) ||
                    v.equals("ie") && !x.equals("ch") && !x.equals("nh") ||
                    v.equals("ue") && (x.equals("ch")|| x.equals("nh")) ||
                    v.equals("uye") && (x.equals("t") || x.equals("n"))) {
                s.add(pos + 1, '\u0302');
                return;
            }
        } else {
            // Cases where no dangling Consonant.
            switch (v) {
                // e, eu, ie, ieu, ye, yeu, ue and uye gain a circumflex: "kieu" becomes "kiêu".
                case "e":
                case "eu":
                case "uye":
                case "ie":
                case "ieu":
                case "yeu":
                case "ye":
                case "ue":
                    s.add(pos + 1, '\u0302');
                    return;
                default: // Fall through.
            }
        }

        s.add(c);
    }

    /**
     * Applies o. It toggles ô, turns ơ and the horned uo forms into ô or uô, and otherwise appends
     * the key.
     */
    private void handleO(ArrayList<Character> s, SyllableState state, char c) {
        final int pos = state.oPos;
        final int tonePos = state.tonePos;
        final int circumflexPos = state.circumflexPos;
        final int hornPos = state.hornPos;
        final int secondHornPos = state.secondHornPos;
        String v = state.nucleusPart;
        String x = state.finalPart;

        if (pos == -1 || pos == s.size()) {
            // If o is invalid, just add character to the buffer.
            s.add(c);
            return;
        }

        // Delete ô.
        if (circumflexPos != -1 && !v.equals("o\u0302a") && !v.equals("o\u0302e")) {
            s.remove(circumflexPos);
            s.add(c);
            return;
        }

        if (x.length() > 0) {
            // With a final, o and ơ become ô, so "on" becomes "ôn". The horn of ơ is the character
            // right after the o, so it is overwritten with a circumflex.
            if (v.equals("o")) {
                // o -> ô
                s.add(pos + 1, '\u0302');
                return;
            } else if (v.equals("o\u031B")) {
                // ơ -> ô
                s.set(pos + 1, '\u0302');
                return;
            } else if (isStopConsonant(x)) {
                // ôc, ôt, ôm, ôn and ông
                switch (v) {
                    // Before c, ng, m, n or t the uo family collapses to uô. Where a case both
                    // inserts and removes, the insert is at the higher index, so hornPos stays
                    // valid for the removal.
                    case "uo":
                        s.add(pos + 1, '\u0302');
                        break;
                    case "uo\u031B":
                        s.set(hornPos, '\u0302');
                        break;
                    case "u\u031Bo":
                        // ưo -> uô.
                        s.add(pos + 1, '\u0302');
                        s.remove(hornPos);
                        break;
                    case "u\u031Bo\u031B":
                        s.set(secondHornPos, '\u0302');
                        s.remove(hornPos);
                        break;
                }
                return;
            }
        } else {
            // Without a final, o, oi, uo and uoi gain ô, and ơ, ơi, uơ and uơi swap the horn for a
            // circumflex. ưo and ưoi add ô and drop the first horn. ôe and ôa append o and drop
            // the circumflex, so "ôa" becomes "oao".
            switch (v) {
                // Cases where we do not have any dangling consonant.
                case "o":
                case "uo": // Follow by uô.
                case "oi":
                case "uoi":
                    s.add(pos + 1, '\u0302');
                    return;
                case "o\u031Bi":
                case "o\u031B":
                case "uo\u031Bi":
                case "uo\u031B":
                    s.set(hornPos, '\u0302');
                    return;
                case "u\u031Bo":
                case "u\u031Boi":
                    s.add(pos + 1, '\u0302');
                    s.remove(hornPos);
                    return;
                case "u\u031Bo\u031B":
                case "u\u031Bo\u031Bi":
                    s.set(secondHornPos, '\u0302');
                    s.remove(hornPos);
                    return;
                case "o\u0302e":
                case "o\u0302a":
                    s.add(c);
                    s.remove(circumflexPos);
                    return;
                default:
                // Unchanged, fall through.
            }
        }

        s.add(c);
    }

    /**
     * Applies u and i. When the nucleus is ưo with no final, the o first gets its horn, so "ưo"
     * plus u gives "ươu" and plus i gives "ươi". pos is oPos, the index of the o, and the key is
     * always appended.
     */
    private void handleU(ArrayList<Character> s, SyllableState state, char c) {
        String x = state.finalPart;
        String v = state.nucleusPart;
        final int pos = state.oPos;

        if (x.length() == 0) {
            // ưo -> ươ before the next vowel.
            if (v.equals("u\u031Bo")) {
                s.add(pos + 1, '\u031B');
            }
        }

        s.add(c);
    }

    /**
     * Replaces an existing tone mark in place, so "á" plus f gives "à". Without a tone, addLetter
     * chooses where the mark goes.
     */
    private void handleToneKey(ArrayList<Character> s, SyllableState state, char c) {
        // Change tone mark.
        char mark = toneKeyToMark.get(toLower(c));
        final int tonePos = state.tonePos;
        if (tonePos != -1) {
            s.set(tonePos, mark);
        } else {
            // Add tone mark.
            addLetter(s, state, mark);
        }
    }

    /**
     * Applies n, t, p, m and c. An open ưo is first completed to ươ by appending a horn. If a tone
     * is present, a copy of it goes after that horn and the original is removed. For example "ừo"
     * in NFD (u, horn, grave, o) becomes u, horn, o, horn, grave, which is "ườ".
     */
    private void handleFinalConsonant(ArrayList<Character> s, SyllableState state, char c) {
        String v = state.nucleusPart;
        String x = state.finalPart;
        final int tonePos = state.tonePos;

        if (v.equals("u\u031Bo") && x.length() == 0) {
            s.add('\u031B');
            if (tonePos != -1) {
                s.add(s.get(tonePos));
                s.remove(tonePos);
            }
        }

        s.add(c);
    }

    // plainText: the raw typed text, used to tell whether ư came from a lone w.
    public String typeLetter(String syllable, char c, String plainText) {
        // A blank syllable starts a new one: w and W give the precomposed ư and Ư, and any other
        // key is returned as it is.
        if (syllable == null || syllable.trim().length() == 0) {
            // A lone w types ư.
            if (c == 'w') {
                return "\u01B0";
            } else if (c == 'W') {
                return "\u01AF";
            }
            return c + "";
        }

        char lowerC = toLower(c);

        if (!typingKeys.contains(lowerC)) {
            return syllable + c;
        }

        // Normalize as NFD.
        char[] chars = Normalizer.normalize(syllable, Normalizer.Form.NFD).toCharArray();
        // A list lets the handlers insert and remove marks by index. In NFD a letter like "ấ"
        // becomes a, circumflex, acute.
        ArrayList<Character> s = new ArrayList<Character>(chars.length);
        for (char ch : chars) {
            s.add(ch);
        }

        // The state's indices refer to this list, and the handlers below edit it using them.
        SyllableState state = parseSyllable(s);

        // Not a Vietnamese syllable, do nothing.
        if (!lenient && !state.valid) {
            return syllable + c;
        }

        int tonePos = state.tonePos;
        // Move a dot below behind a following breve or circumflex.
        if (tonePos != -1 && s.get(tonePos) == '\u0323' && tonePos != s.size() - 1) {
            // NFD orders the dot below before a breve or circumflex because of their combining
            // classes, so "ậ" arrives as a, dot below, circumflex. Swapping puts the vowel mark
            // right after its vowel, as the handlers expect, and the state indices are shifted to
            // match. The horn already sorts before the dot below.
            if (s.get(tonePos + 1) == '\u0306' || s.get(tonePos + 1) == '\u0302') {
                char mark = s.get(tonePos);
                s.set(tonePos, s.get(tonePos + 1));
                s.set(tonePos + 1, mark);
                ++state.tonePos;
                // tonePos still holds the old index, which now holds the breve or circumflex that
                // moved down.
                char breveCircumflex = s.get(tonePos);
                if (breveCircumflex == '\u0302') {
                    --state.circumflexPos;
                } else if (breveCircumflex == '\u0306') {
                    --state.brevePos;
                }
                ++tonePos;
            }
        }

        String w = state.initialPart;
        // A bare gi with a tone, such as "gì", has its mark at index 2. Typing a, e or u puts that
        // letter at index 2 and moves the mark to the end, so "gì" plus a gives "già". Other keys
        // are appended.
        if (w.equals("gi") && tonePos == 2) {
            // Explicitly specified: gĩ, giá.
            if (toLower(c) == 'a' || toLower(c) == 'e' || toLower(c) == 'u') {
                char marka = s.get(tonePos);
                s.set(tonePos, c);
                s.add(marka);
                return Normalizer.normalize(VietCharUtils.toStringBuilder(s).toString(), Normalizer.Form.NFC);
            } else {
                return syllable + c; // gio
            }
        }

        // Dispatch on the lowercase variant of the key.
        switch (toLower(c)) {
            case 'w':
                handleW(s, state, c, plainText);
                break;
            // Hook, grave and tilde keys are refused after a c, ch, p or t final and typed as
            // letters. s and j then share the path below.
            case 'r':
            case 'f':
            case 'x':
                // Only sắc and nặng are allowed after a c, ch, p or t final.
                if (state.finalPart.equals("c") || state.finalPart.equals("ch") ||
                        state.finalPart.equals("p") || state.finalPart.equals("t")) {
                    return syllable + c;
                }
                // Falls through.
            case 's':
            case 'j':
                // A tone needs a vowel, except on a bare gi.
                if (state.nucleusPart.length() == 0 && !state.initialPart.equals("gi")) {
                    return syllable + c;
                }
                // Typing the same tone key again removes the tone and types the key: "á" plus s
                // gives "as".
                if (tonePos != -1 && markToToneKey.get(s.get(tonePos)) == toLower(c)) {
                    s.remove(tonePos);
                    return Normalizer.normalize(VietCharUtils.toStringBuilder(s).append(c).toString(),
                            Normalizer.Form.NFC);
                }
                handleToneKey(s, state, c);
                break;
            case 'd':
                handleD(s, state, c);
                break;
            case 'n':
            case 't':
            case 'p':
            case 'm':
            case 'c':
                handleFinalConsonant(s, state, c);
                break;
            case 'a':
                handleA(s, state, c);
                break;
            case 'e':
                handleE(s, state, c);
                break;
            case 'o':
                handleO(s, state, c);
                break;
            case 'u':
            case 'i':
                handleU(s, state, c);
                break;
            // y is always appended; where a tone lands with it is settled by the step below.
            case 'y':
                s.add(c);
                break;
            case 'z':
                // z removes the tone first, then the last vowel mark; with neither, it is typed as
                // a letter.
                if (tonePos != -1) {
                    s.remove(tonePos);
                } else if (state.diacriticPos != -1) {
                    s.remove(state.diacriticPos);
                } else {
                    return syllable + c;
                }
                break;
        }

        // Re-apply the tone mark so that it lands on the right vowel, also when a final consonant
        // moves it within oa, oe, uy and the like.
        if (tonePos != -1 && (vowelsAndW.contains(lowerC)
                || diphthongs.contains(state.nucleusPart) && "nmtpc".indexOf(lowerC) >= 0)) {
            // The tone is taken out at the first tone mark in the list and typed again through a
            // recursive call with lenient set, so an unfinished nucleus does not block it. That
            // call sees no tone and a tone key, so it goes to handleToneKey and does not recurse
            // again. In the old orthography, "hóa" plus n becomes "hóan". Then "hoan" plus s
            // places the mark after the a, giving "hoán".
            int k = 0;
            while (!toneMarks.contains(s.get(k))) {
                ++k;
            }
            char tone = s.remove(k);
            char toneKey = markToToneKey.get(tone);
            lenient = true;
            String result = typeLetter(
                    Normalizer.normalize(VietCharUtils.toStringBuilder(s).toString(), Normalizer.Form.NFC),
                    toneKey,
                    plainText);
            lenient = false;
            return result;
        }

        // Normalize as NFC.
        String result = Normalizer.normalize(VietCharUtils.toStringBuilder(s).toString(), Normalizer.Form.NFC);
        return result;
    }
}
