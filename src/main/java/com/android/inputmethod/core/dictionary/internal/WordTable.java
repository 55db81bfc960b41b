package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Words held in memory for lookup, matched without regard to case. Each word has a frequency
 * from 0 to 255, may carry a shortcut (a text offered when the word is typed, such as an emoji
 * or a navigation id) and the words that follow it with their frequencies (bigrams). An entry
 * marked "not a word" is never suggested itself; only its shortcut and bigrams are used.
 * <p>
 * Scores follow the typing model ThresholdChecker normalizes against: frequency times 2 to the
 * power of the typed length, doubled for a whole-word match. Corrections (up to maxDistance
 * edits away, same first letter) get 3/4 of a whole-word match, divided by the distance.
 * Predictions for the next word score the bigram frequency. A bigram from the previous word
 * raises a match by up to a factor of two.
 * <p>
 * File format, big-endian: int magic "KDIC", short version, short attribute count, each
 * attribute as (UTF key, UTF value), int word count, then per word: UTF word, byte flags
 * (1 not a word, 2 has shortcut, 4 possibly offensive, 8 has bigrams), unsigned byte frequency,
 * then for a shortcut (UTF text, unsigned byte frequency), then for bigrams (unsigned short
 * count, each (UTF word, unsigned byte frequency)).
 */
public class WordTable {
    public static final int MAX_FREQUENCY = 255;
    private static final int MAX_RESULTS = 18;
    private static final int MAX_SHIFT = 20;
    private static final int MAGIC = 0x4B444943;
    private static final int FLAG_NOT_A_WORD = 1;
    private static final int FLAG_SHORTCUT = 2;
    private static final int FLAG_OFFENSIVE = 4;
    private static final int FLAG_BIGRAMS = 8;

    private static final class Entry {
        final String word;
        final String lower;
        int frequency;
        String shortcut;
        int shortcutFrequency;
        boolean notAWord;
        boolean offensive;
        LinkedHashMap<String, Integer> bigrams;

        Entry(String word) {
            this.word = word;
            this.lower = lower(word);
        }
    }

    /** Keyed by the lower-case word, a NUL, then the word, so case variants sort together. */
    private final TreeMap<String, Entry> entries = new TreeMap<>();

    private static String lower(String word) {
        return word.toLowerCase(Locale.ROOT);
    }

    private static String key(String word) {
        return lower(word) + '\0' + word;
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Adds the word or replaces its values. A word once added as a real word stays one.
     */
    public synchronized void addWord(String word, String shortcut, int frequency,
                                     int shortcutFrequency, boolean notAWord,
                                     boolean possiblyOffensive) {
        final String key = key(word);
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(word);
            entry.notAWord = notAWord;
            entries.put(key, entry);
        } else {
            entry.notAWord &= notAWord;
        }
        entry.frequency = clamp(frequency);
        if (shortcut != null) {
            entry.shortcut = shortcut;
            entry.shortcutFrequency = clamp(shortcutFrequency);
        }
        entry.offensive = possiblyOffensive;
    }

    /**
     * Sets how often word follows prevWord. prevWord is added as "not a word" when missing.
     */
    public synchronized void addBigram(String prevWord, String word, int frequency) {
        bigramsOf(prevWord).put(word, clamp(frequency));
    }

    /**
     * Adds delta to the word's frequency, creating the word when missing. The word is removed
     * when its frequency drops to 0.
     *
     * @return the new frequency, 0 when removed
     */
    public synchronized int adjustFrequency(String word, int delta) {
        final String key = key(word);
        Entry entry = entries.get(key);
        if (entry == null) {
            if (delta <= 0) {
                return 0;
            }
            entry = new Entry(word);
            entries.put(key, entry);
        }
        entry.notAWord = false;
        entry.frequency = clamp(entry.frequency + delta);
        if (entry.frequency == 0) {
            entries.remove(key);
        }
        return entry.frequency;
    }

    /**
     * Adds delta to how often word follows prevWord; the pair is dropped at 0.
     */
    public synchronized void adjustBigram(String prevWord, String word, int delta) {
        final Entry prev = entries.get(key(prevWord));
        if (prev == null && delta <= 0) {
            return;
        }
        final Map<String, Integer> bigrams = bigramsOf(prevWord);
        final Integer old = bigrams.get(word);
        final int frequency = clamp((old == null ? 0 : old) + delta);
        if (frequency == 0) {
            bigrams.remove(word);
        } else {
            bigrams.put(word, frequency);
        }
    }

    /**
     * The frequency of exactly this word, or -1 when it is missing or not a word.
     */
    public synchronized int getFrequency(String word) {
        final Entry entry = entries.get(key(word));
        return entry == null || entry.notAWord ? -1 : entry.frequency;
    }

    /**
     * Completions, corrections and shortcuts for typed, or predictions after prevWord when typed
     * is empty. Best first, at most 18.
     */
    public synchronized ArrayList<SuggestedWord> getSuggestions(String typed, String prevWord,
                                                                int maxDistance,
                                                                boolean blockOffensive,
                                                                float weight,
                                                                DictionaryBase source) {
        final HashMap<String, SuggestedWord> results = new HashMap<>();
        final Entry prev = find(prevWord);
        final String lowerTyped = typed == null ? "" : lower(typed.trim());
        if (lowerTyped.isEmpty()) {
            if (prev != null && prev.bigrams != null) {
                for (Map.Entry<String, Integer> bigram : prev.bigrams.entrySet()) {
                    final Entry next = entries.get(key(bigram.getKey()));
                    if (blockOffensive && next != null && next.offensive) {
                        continue;
                    }
                    offer(results, bigram.getKey(), bigram.getValue() * weight,
                            SuggestedWord.KIND_PREDICTION, source);
                }
            }
            return best(results);
        }
        final int typedLength = lowerTyped.codePointCount(0, lowerTyped.length());
        for (Entry entry : prefixRange(lowerTyped).values()) {
            if (blockOffensive && entry.offensive) {
                continue;
            }
            final boolean whole = entry.lower.equals(lowerTyped);
            if (!entry.notAWord) {
                final long score = whole ? wholeScore(entry.frequency, typedLength)
                        : typedScore(entry.frequency, typedLength);
                offer(results, entry.word, withBigram(score, prev, entry.word) * weight,
                        whole ? SuggestedWord.KIND_CORRECTION : SuggestedWord.KIND_COMPLETION,
                        source);
            }
            if (entry.shortcut != null) {
                final int frequency = entry.shortcutFrequency > 0
                        ? entry.shortcutFrequency : entry.frequency;
                final long score = whole ? wholeScore(frequency, typedLength)
                        : typedScore(frequency, typedLength);
                offer(results, entry.shortcut, score * weight, SuggestedWord.KIND_SHORTCUT,
                        source);
            }
        }
        if (maxDistance > 0 && typedLength > 1) {
            final String first = lowerTyped.substring(0,
                    Character.charCount(lowerTyped.codePointAt(0)));
            for (Entry entry : prefixRange(first).values()) {
                if (entry.notAWord || (blockOffensive && entry.offensive)
                        || entry.lower.startsWith(lowerTyped)
                        || Math.abs(entry.lower.length() - lowerTyped.length()) > maxDistance) {
                    continue;
                }
                final int distance = distance(lowerTyped, entry.lower, maxDistance);
                if (distance < 1 || distance > maxDistance) {
                    continue;
                }
                final long score = wholeScore(entry.frequency, typedLength) * 3 / (4 * distance);
                offer(results, entry.word, withBigram(score, prev, entry.word) * weight,
                        SuggestedWord.KIND_CORRECTION, source);
            }
        }
        return best(results);
    }

    /**
     * The shortcuts of the entries spelled like word, ignoring case, as suggestions of kind.
     */
    public synchronized ArrayList<SuggestedWord> getShortcuts(String word, int kind, float weight,
                                                              DictionaryBase source) {
        final HashMap<String, SuggestedWord> results = new HashMap<>();
        if (word != null && !word.trim().isEmpty()) {
            final String lowerWord = lower(word.trim());
            final int length = lowerWord.codePointCount(0, lowerWord.length());
            for (Entry entry : entries.subMap(lowerWord + '\0', lowerWord + '\1').values()) {
                if (entry.shortcut != null) {
                    final int frequency = entry.shortcutFrequency > 0
                            ? entry.shortcutFrequency : entry.frequency;
                    offer(results, entry.shortcut, typedScore(frequency, length) * weight, kind,
                            source);
                }
            }
        }
        return best(results);
    }

    /**
     * Adds the words of a dictionary file: length bytes from offset of the file at path.
     */
    public void load(String path, long offset, long length) throws IOException {
        if (length <= 0 || length > Integer.MAX_VALUE) {
            throw new IOException("bad dictionary length " + length + " in " + path);
        }
        final byte[] data = new byte[(int) length];
        final RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.seek(offset);
            file.readFully(data);
        } finally {
            file.close();
        }
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readInt() != MAGIC) {
            throw new IOException("not a dictionary: " + path);
        }
        in.readShort();
        final int attributeCount = in.readUnsignedShort();
        for (int i = 0; i < attributeCount; i++) {
            in.readUTF();
            in.readUTF();
        }
        final int wordCount = in.readInt();
        synchronized (this) {
            for (int i = 0; i < wordCount; i++) {
                final String word = in.readUTF();
                final int flags = in.readUnsignedByte();
                final int frequency = in.readUnsignedByte();
                String shortcut = null;
                int shortcutFrequency = 0;
                if ((flags & FLAG_SHORTCUT) != 0) {
                    shortcut = in.readUTF();
                    shortcutFrequency = in.readUnsignedByte();
                }
                addWord(word, shortcut, frequency, shortcutFrequency,
                        (flags & FLAG_NOT_A_WORD) != 0, (flags & FLAG_OFFENSIVE) != 0);
                if ((flags & FLAG_BIGRAMS) != 0) {
                    final int bigramCount = in.readUnsignedShort();
                    for (int j = 0; j < bigramCount; j++) {
                        final String next = in.readUTF();
                        addBigram(word, next, in.readUnsignedByte());
                    }
                }
            }
        }
    }

    /**
     * Writes all words to file in the format described above.
     */
    public synchronized void write(File file, int version, Map<String, String> attributes)
            throws IOException {
        final DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeInt(MAGIC);
            out.writeShort(version);
            out.writeShort(attributes.size());
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                out.writeUTF(attribute.getKey());
                out.writeUTF(attribute.getValue());
            }
            out.writeInt(entries.size());
            for (Entry entry : entries.values()) {
                final boolean hasBigrams = entry.bigrams != null && !entry.bigrams.isEmpty();
                int flags = 0;
                if (entry.notAWord) {
                    flags |= FLAG_NOT_A_WORD;
                }
                if (entry.shortcut != null) {
                    flags |= FLAG_SHORTCUT;
                }
                if (entry.offensive) {
                    flags |= FLAG_OFFENSIVE;
                }
                if (hasBigrams) {
                    flags |= FLAG_BIGRAMS;
                }
                out.writeUTF(entry.word);
                out.writeByte(flags);
                out.writeByte(entry.frequency);
                if (entry.shortcut != null) {
                    out.writeUTF(entry.shortcut);
                    out.writeByte(entry.shortcutFrequency);
                }
                if (hasBigrams) {
                    final int count = Math.min(entry.bigrams.size(), 0xFFFF);
                    out.writeShort(count);
                    int written = 0;
                    for (Map.Entry<String, Integer> bigram : entry.bigrams.entrySet()) {
                        if (written++ == count) {
                            break;
                        }
                        out.writeUTF(bigram.getKey());
                        out.writeByte(bigram.getValue());
                    }
                }
            }
        } finally {
            out.close();
        }
    }

    private Map<String, Integer> bigramsOf(String prevWord) {
        final String key = key(prevWord);
        Entry prev = entries.get(key);
        if (prev == null) {
            prev = new Entry(prevWord);
            prev.notAWord = true;
            entries.put(key, prev);
        }
        if (prev.bigrams == null) {
            prev.bigrams = new LinkedHashMap<>();
        }
        return prev.bigrams;
    }

    /**
     * The entry of exactly this word, else the first one spelled like it in another case.
     */
    private Entry find(String word) {
        if (word == null || word.isEmpty()) {
            return null;
        }
        final Entry entry = entries.get(key(word));
        if (entry != null) {
            return entry;
        }
        final String lowerWord = lower(word);
        final SortedMap<String, Entry> variants = entries.subMap(lowerWord + '\0', lowerWord + '\1');
        return variants.isEmpty() ? null : variants.get(variants.firstKey());
    }

    private SortedMap<String, Entry> prefixRange(String lowerPrefix) {
        return entries.subMap(lowerPrefix, lowerPrefix + '\uffff');
    }

    private static long typedScore(int frequency, int typedLength) {
        return (long) frequency << Math.min(typedLength, MAX_SHIFT);
    }

    private static long wholeScore(int frequency, int length) {
        return typedScore(frequency, length) * 2;
    }

    private static long withBigram(long score, Entry prev, String word) {
        if (prev == null || prev.bigrams == null) {
            return score;
        }
        final Integer frequency = prev.bigrams.get(word);
        return frequency == null ? score : score + score * frequency / MAX_FREQUENCY;
    }

    private static void offer(Map<String, SuggestedWord> results, String word, float score,
                              int kind, DictionaryBase source) {
        final int value = (int) Math.min(score, Integer.MAX_VALUE - 1);
        final SuggestedWord old = results.get(word);
        if (old == null || old.score < value) {
            results.put(word, new SuggestedWord(word, "", value, kind, source, -1, -1));
        }
    }

    private static ArrayList<SuggestedWord> best(Map<String, SuggestedWord> results) {
        final ArrayList<SuggestedWord> list = new ArrayList<>(results.values());
        SuggestedWord.sort(list);
        while (list.size() > MAX_RESULTS) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    private static int clamp(int frequency) {
        return Math.max(0, Math.min(MAX_FREQUENCY, frequency));
    }

    /**
     * Edit distance counting an insertion, deletion, substitution or swap of neighbours as one.
     * Stops early with max + 1 once the distance must exceed max.
     */
    private static int distance(String a, String b, int max) {
        final int n = a.length();
        final int m = b.length();
        int[] before = new int[m + 1];
        int[] previous = new int[m + 1];
        int[] current = new int[m + 1];
        for (int j = 0; j <= m; j++) {
            previous[j] = j;
        }
        int previousRowMin = 0;
        for (int i = 1; i <= n; i++) {
            current[0] = i;
            int rowMin = current[0];
            for (int j = 1; j <= m; j++) {
                final int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                int value = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1),
                        previous[j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2)
                        && a.charAt(i - 2) == b.charAt(j - 1)) {
                    value = Math.min(value, before[j - 2] + 1);
                }
                current[j] = value;
                rowMin = Math.min(rowMin, value);
            }
            // A swap reaches back two rows, so only two rows over max rule out a match.
            if (rowMin > max && previousRowMin > max) {
                return max + 1;
            }
            previousRowMin = rowMin;
            final int[] swap = before;
            before = previous;
            previous = current;
            current = swap;
        }
        return previous[m];
    }
}
