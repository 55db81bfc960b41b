package com.android.inputmethod.latin.hotword;

/**
 * A hot word unigram line: a word with its frequency, an optional paired word (e.g. a shortcut
 * target) with its own frequency, and a flag.
 */
public class UnigramEntry {
    public final String word;
    public final String pairedWord;
    public final int frequency;
    public final int pairedFrequency;
    public final boolean flagged;

    public UnigramEntry(String word, String pairedWord, int frequency, int pairedFrequency,
            boolean flagged) {
        this.word = word;
        this.pairedWord = pairedWord;
        this.frequency = frequency;
        this.pairedFrequency = pairedFrequency;
        this.flagged = flagged;
    }
}
