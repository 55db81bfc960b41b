/*
 * Builds a dynamic in-memory dictionary from hot word files held by a HotWordStore. Load and
 * reload first hand expired files to the store's loadAll, whose listener here ignores every entry,
 * so their words are discarded along with the files; then syncFromStore reads the files for the
 * dictionary's locale and adds each unigram and bigram through the parent class. Content is
 * reported as always changed.
 */
package com.android.inputmethod.latin.hotword;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.EditableDictionary;
import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Dictionary filled from hot word files.
 */
public class HotWordDictionary extends EditableDictionary {

    protected Locale locale;
    protected HotWordStore store;
    protected HotWordStore.HotWordListener listener;

    /**
     * Words of the hot word files for locale; entries of expired files are dropped, not added.
     */
    public HotWordDictionary(Context context, Locale locale) {
        super(context, (String) null, "hot", false);
        this.locale = locale;
        this.store = new HotWordStore();
        // No-op listener: entries from expired files parsed by loadAll, and from download files
        // whose copy to the inserted directory fails, arrive here and are dropped.
        this.listener = new HotWordStore.HotWordListener() {
            @Override
            public void onBigram(BigramEntry bigram) {
            }

            @Override
            public void onUnigram(UnigramEntry unigram) {
            }
        };
    }

    @Override
    protected boolean hasContentChanged() {
        return true;
    }

    @Override
    protected boolean isDynamic() {
        return true;
    }

    @Override
    protected void reloadDictionary() {

        long startTime = SystemClock.uptimeMillis();
        // Expired files are deleted before syncing so syncFromStore cannot read them; reload keeps
        // existing entries, while loadDictionary clears them first.
        if (store.hasExpiredFiles(context)) {
            loadFromStore();
        }
        syncFromStore();
    }

    @Override
    public ArrayList<SuggestionInfo.SuggestedWord> getSuggestions(SuggestionFilter filter, String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords, int[] inputCodes) {
        return super.getSuggestions(filter, prevWord, proximityInfo, blockOffensiveWords, inputCodes);
    }

    @Override
    protected void loadDictionary() {

        long startTime = SystemClock.uptimeMillis();
        // Clearing first means a full load holds only the words read below, unlike
        // reloadDictionary, which adds to what is already there.
        entries.clear();
        if (store.hasExpiredFiles(context)) {
            loadFromStore();
        }
        syncFromStore();
    }

    protected void loadFromStore() {

        store.loadAll(context,
                listener);
    }

    // words longer than 47 chars are skipped, frequencies are capped at 250
    protected void syncFromStore() {

        // The first listener adds entries to this dictionary; the member no-op listener is passed
        // as the store's second listener, used for download files whose copy fails.
        store.loadForLocale(context,
                locale,
                new HotWordStore.HotWordListener() {
                    @Override
                    public void onBigram(BigramEntry data) {

                        if (!TextUtils.isEmpty(data.prevWord) && !TextUtils.isEmpty(data.word)) {
                            // The limit is < 48, so a 47-character word is kept and a 48-character
                            // one skipped; both words must be non-empty, and a frequency of 300 is
                            // stored as 250.
                            if (data.prevWord.length() < 48 &&
                                    data.word.length() < 48) {
                                // The two engine branches store the bigram differently: one by
                                // word pair with its long timestamp, the other through an
                                // InputState holding the previous word as a one-word context, with
                                // the timestamp narrowed to int.
                                if (!EngineManager.usesKikaEngine()) {
                                    HotWordDictionary.super.addBigram(
                                            data.prevWord,
                                            data.word,
                                            data.frequency > 250 ? 250 : data.frequency,
                                            data.timestamp);
                                } else {
                                    InputState inputState = new InputState(1, new InputState.Word[]{new InputState.Word(data.prevWord)});
                                    HotWordDictionary.super.addBigramForState(
                                            inputState,
                                            data.word,
                                            data.frequency > 250 ? 250 : data.frequency,
                                            (int) data.timestamp);
                                }
                            }
                        }
                    }

                    @Override
                    public void onUnigram(UnigramEntry data) {

                        if (data.word != null && data.word.length() < 48) {
                            if (!EngineManager.usesKikaEngine()) {
                                HotWordDictionary.super.addWord(data.word,
                                        null,
                                        data.frequency > 250 ? 250 : data.frequency,
                                        0,
                                        false);
                            } else {
                                // On this branch the timestamp is the thread's CPU time from
                                // SystemClock cast to int, not a value from the file, and paired
                                // words are not added.
                                HotWordDictionary.super.addUnigram(data.word,
                                        null,
                                        (data.frequency > 250 ? 250 : data.frequency),
                                        false,
                                        false,
                                        (int) SystemClock.currentThreadTimeMillis(),
                                        0);
                            }
                        }

                        // Only when the engine flag is false: the paired word is added linked to
                        // the word with flag true and a paired frequency capped at 15, then the
                        // word is added again with its pair, capped frequencies and its own flag.
                        if (data.pairedWord != null && data.pairedWord.length() < 48) {
                            if (!EngineManager.usesKikaEngine()) {
                                HotWordDictionary.super.addWord(data.pairedWord,
                                        data.word,
                                        data.frequency > 250 ? 250 : data.frequency,
                                        data.pairedFrequency > 15 ? 15 : data.pairedFrequency,
                                        true);
                            }
                        }
                        if (!EngineManager.usesKikaEngine() && data.word != null && data.word.length() < 48) {
                            HotWordDictionary.super.addWord(data.word,
                                    data.pairedWord,
                                    data.frequency > 250 ? 250 : data.frequency,
                                    data.pairedFrequency > 15 ? 15 : data.pairedFrequency,
                                    data.flagged);
                        }
                    }
                },
                listener);
    }
}
