package com.android.inputmethod.core.dictionary.internal;

import android.util.Log;

import com.android.inputmethod.latin.makedict.FormatSpec;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a dictionary file that DynamicDictionary reads (the WordTable format).
 */
public class DynamicDictWriter {
    private static final String TAG = "DynamicDictWriter";

    private final File dir;
    private final String name;
    private final FormatSpec.FormatOptions options;
    private final WordTable words = new WordTable();

    /**
     * @param dir the directory the file is written to
     * @param name the dictionary's name, written as its "dictionary" attribute
     */
    public DynamicDictWriter(File dir, String name, FormatSpec.FormatOptions options) {
        this.dir = dir;
        this.name = name;
        this.options = options;
    }

    /**
     * Adds a word or replaces its values.
     *
     * @param shortcut text offered when the word is typed, or null
     * @param notAWord whether only the shortcut is offered, not the word itself
     */
    public void addWord(String word, String shortcut, int frequency, int shortcutFrequency,
                        boolean notAWord) {
        words.addWord(word, shortcut, frequency, shortcutFrequency, notAWord, false);
    }

    /**
     * Writes the words and the attributes to fileName in the directory. A failure is logged
     * and leaves no complete file.
     */
    public void addAttributes(String fileName, Map<String, String> attributes) {
        final Map<String, String> all = new LinkedHashMap<>(attributes);
        all.put("dictionary", name);
        final File file = new File(dir, fileName);
        try {
            words.write(file, options.version, all);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            file.delete();
        }
    }
}
