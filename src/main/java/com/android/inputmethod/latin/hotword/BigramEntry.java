package com.android.inputmethod.latin.hotword;

/**
 * A hot word bigram line: word following prevWord, with its frequency and time stamp.
 */
public class BigramEntry {
    public final String prevWord;
    public final String word;
    public final int frequency;
    public final long timestamp;

    public BigramEntry(String prevWord, String word, int frequency, long timestamp) {
        this.prevWord = prevWord;
        this.word = word;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }
}
