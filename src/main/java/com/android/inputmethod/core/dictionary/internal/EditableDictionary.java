package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.android.inputmethod.latin.InputState;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * A dictionary whose words are added at run time. The words are loaded on the first lookup
 * (loadDictionary); a dynamic dictionary (isDynamic) also checks at most once a minute whether
 * its source changed (hasContentChanged) and then reloads (reloadDictionary). With a file name,
 * the words are kept in that file of the app's files directory across sessions.
 */
public abstract class EditableDictionary extends WordTableDictionary {
    private static final String TAG = "EditableDictionary";
    private static final long RECHECK_INTERVAL_MS = 60 * 1000L;
    private static final int FILE_VERSION = 1;

    /** Needed to reach the file and content providers; subclasses may set it later. */
    protected Context context;
    protected final WordTable entries = new WordTable();
    private final String fileName;
    private boolean loaded;
    private long lastCheckTime;

    /**
     * @param fileName file in the app's files directory that keeps the words, or null
     * @param useFullEditDistance whether corrections may be two edits away instead of one
     */
    public EditableDictionary(Context context, String fileName, String dictType,
                              boolean useFullEditDistance) {
        super(dictType, useFullEditDistance);
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Fills entries. By default it reads the dictionary's file, if there is one.
     */
    protected void loadDictionary() {
        final File file = getFile();
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            entries.load(file.getPath(), 0, file.length());
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
            loaded = false;
        }
    }

    /**
     * Loads the words again after the source changed.
     */
    protected void reloadDictionary() {
        entries.clear();
        loadDictionary();
    }

    /**
     * Whether the source of the words changed since they were loaded.
     */
    protected boolean hasContentChanged() {
        return false;
    }

    /**
     * Whether the source of the words can change while the dictionary is in use.
     */
    protected boolean isDynamic() {
        return false;
    }

    /**
     * Loads the words on first use, and reloads a dynamic dictionary whose source changed.
     */
    protected final synchronized void ensureLoaded() {
        final long now = SystemClock.uptimeMillis();
        if (!loaded) {
            loaded = true;
            lastCheckTime = now;
            loadDictionary();
            return;
        }
        if (isDynamic() && now - lastCheckTime >= RECHECK_INTERVAL_MS) {
            lastCheckTime = now;
            if (hasContentChanged()) {
                reloadDictionary();
            }
        }
    }

    /**
     * Adds a word or replaces its values.
     *
     * @param shortcut text offered when the word is typed, or null
     * @param notAWord whether only the shortcut is offered, not the word itself
     */
    protected void addWord(String word, String shortcut, int frequency, int shortcutFrequency,
                           boolean notAWord) {
        entries.addWord(word, shortcut, frequency, shortcutFrequency, notAWord, false);
    }

    /**
     * Adds a word or replaces its values.
     *
     * @param timestamp when the word was seen; not kept
     */
    protected void addUnigram(String word, String shortcut, int frequency, boolean notAWord,
                              boolean possiblyOffensive, int timestamp, int shortcutFrequency) {
        entries.addWord(word, shortcut, frequency, shortcutFrequency, notAWord,
                possiblyOffensive);
    }

    /**
     * Sets how often word follows prevWord.
     *
     * @param timestamp when the pair was seen; not kept
     */
    protected void addBigram(String prevWord, String word, int frequency, long timestamp) {
        entries.addBigram(prevWord, word, frequency);
    }

    /**
     * Sets how often word follows the word before the cursor in state; does nothing when state
     * has no such word.
     */
    protected void addBigramForState(InputState state, String word, int frequency, int timestamp) {
        final String prevWord = previousWord(state);
        if (prevWord != null && !prevWord.isEmpty()) {
            entries.addBigram(prevWord, word, frequency);
        }
    }

    @Override
    protected WordTable words() {
        ensureLoaded();
        return entries;
    }

    /**
     * Writes the words to the dictionary's file. Does nothing without a file, or before the
     * words were loaded, so a saved file is never replaced by an empty one.
     */
    public synchronized void flush() {
        final File file = getFile();
        if (file == null || !loaded) {
            return;
        }
        final File temp = new File(file.getPath() + ".tmp");
        try {
            entries.write(temp, FILE_VERSION, Collections.<String, String>emptyMap());
            if (!temp.renameTo(file)) {
                Log.w(TAG, "cannot replace " + file);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            temp.delete();
        }
    }

    @Override
    public void save() {
        flush();
    }

    @Override
    public void close() {
        flush();
    }

    private File getFile() {
        if (fileName == null || context == null) {
            return null;
        }
        return new File(context.getFilesDir(), fileName);
    }
}
