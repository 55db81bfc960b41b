/*
 * Builds and parses a navigation dictionary file made of a length-prefixed native dictionary
 * followed by a little-endian metadata block. The build path reads tab-separated domain, group,
 * extra-group and weight files plus a plain line list into a DictSource. It writes the domains
 * through DynamicDictWriter with frequencies scaled to 20–254 and prefixes that output with its
 * own length. It then appends versions, domain strings with raw frequencies, groups, extra groups,
 * priority ids and an enabled flag. readDictData walks the same layout back into a DictionaryInfo
 * through a static byte cursor shared by the read helpers, so each parse must reset it first and
 * parses must not overlap.
 */
package com.android.inputmethod.latin.navigation.dict;

import com.android.inputmethod.core.dictionary.DictionaryFileHelper;
import com.android.inputmethod.core.dictionary.internal.DynamicDictWriter;
import com.android.inputmethod.latin.makedict.FormatSpec;
import com.android.inputmethod.latin.navigation.dictionary.NavigationUsageStats;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryInfo;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryReader;
import com.bralerix.model.app.NavigationConfig;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NavigationDictBuilder {
    /**
     * Read cursor into the buffer given to readDictData; every read helper checks against it and
     * advances it, so it is shared state for the whole parse.
     */
    private static int offset;
    /**
     * Format options passed to every DynamicDictWriter created here.
     */
    protected static final FormatSpec.FormatOptions options;

    static {
        options = new FormatSpec.FormatOptions(2, false);
    }

    // Maps a raw frequency linearly into the range [20, 254].
    protected static int scaleFrequency(final int rawFreq, final int maxFreq, final int minFreq) {
        // With all frequencies equal the division below would be by zero, so every word gets the
        // top value instead.
        if (maxFreq == minFreq) {
            return 254;
        }
        if (maxFreq < minFreq) {
            throw new RuntimeException("max < min !! ");
        }
        // Example: max 10000, min 0 and raw 5000 give 5000/10000*234 = 117, plus 20 is 137; raw at
        // min maps to 20 and raw at max to 254.
        return (int)((rawFreq - minFreq) / (float)(maxFreq - minFreq) * 234.0f) + 20;
    }

    /**
     * Adds each domain with its id as text and its scaled frequency, attaches version 35 under the
     * helper's version key, then prefixes the file with its length; the returned size includes
     * that 4-byte prefix, which is why buildDict subtracts 4.
     */
    private static int writeNavigationDict(final File destFile, final DictSource source, final boolean print) {
        final DynamicDictWriter dictWriter = new DynamicDictWriter(destFile.getParentFile(), "navigation_dict", options);
        // range[0] is the highest raw frequency and range[1] the lowest, matching scaleFrequency's
        // max/min parameter order.
        final int[] range = frequencyRange(source);
        for (final Map.Entry<Short, String> entry : source.words.entrySet()) {
            // Each word id is expected to have a frequency entry, since a missing one cannot unbox
            // to int.
            final int originFreq = source.frequencies.get(entry.getKey());
            final int scaledFreq = scaleFrequency(originFreq, range[0], range[1]);
            if (print) {
                System.out.println("add word " + entry.getValue() + " id " + entry.getKey() + " freq " + scaledFreq);
            }
            dictWriter.addWord(entry.getValue(), String.valueOf(entry.getKey()), scaledFreq, 0, true);
        }
        final String version_num = String.valueOf(35);
        final Map<String, String> extras = new HashMap<String, String>();
        extras.put(DictionaryFileHelper.versionKey, version_num);
        dictWriter.addAttributes(destFile.getName(), extras);
        // Must run after the writer has finished, because writeDictFile later relies on the
        // leading length to find where the native data ends.
        prefixLength(destFile);
        return (int) destFile.length();
    }

    /**
     * Little-endian read at the shared cursor: bytes 0x10 0x01 0x00 0x00 give 0x0110 = 272, and
     * the cursor moves on by 4.
     */
    protected static int readInt(final byte[] input) {
        checkAvailable(input, 4);
        int ret = 0;
        for (int i = 0; i < 4; ++i) {
            ret += ((input[NavigationDictBuilder.offset + i] & 0xFF) << 8 * i);
        }
        NavigationDictBuilder.offset += 4;
        return ret;
    }

    /**
     * Mirrors the metadata that writeDictFile serializes; headerSize is the 4-byte length prefix
     * and payloadSize the native dictionary length after it.
     */
    private static DictionaryInfo buildDictData(final int headerSize, final int payloadSize,
                                         final boolean enabled, final DictSource source) {
        final DictionaryInfo result = new DictionaryInfo();
        result.domainSet = source.strings;
        result.relatedPairs = source.extraSequences;
        result.engineVersion = 4;
        result.lastId = 20;
        result.dictVersion = 35;
        result.priorityIds = source.ids;
        result.enabled = enabled;
        result.sizeHint = headerSize;
        result.entryCount = payloadSize;
        // Domains and their raw, unscaled frequencies are stored in parallel arrays in the
        // iteration order of words, which follows the source file's line order.
        result.domains = new byte[source.words.size()][];
        result.domainsFreq = new int[source.words.size()];
        int index = 0;
        for (final Map.Entry<Short, String> entry : source.words.entrySet()) {
            // The limit counts characters, not encoded bytes.
            if (entry.getValue().length() > 256) {
                throw new RuntimeException("domain length more than 256");
            }
            try {
                result.domains[index] = entry.getValue().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new RuntimeException("not support utf8");
            }
            result.domainsFreq[index] = source.frequencies.get(entry.getKey());
            ++index;
        }
        result.groupDomains = new short[source.sequences.size()][];
        for (index = 0; index < source.sequences.size(); ++index) {
            result.groupDomains[index] = source.sequences.get(index);
        }
        return result;
    }

    /**
     * Parses the layout written by writeDictFile and throws IllegalArgumentException when a length
     * or count is negative or would run past the buffer end.
     */
    public static DictionaryInfo readDictData(final byte[] buffer, final NavigationConfig navConf, final NavigationUsageStats feedback) throws Exception {
        DictionaryInfo result = new DictionaryInfo(navConf, feedback);
        // Resets the shared cursor so state left by a previous parse does not shift every read.
        NavigationDictBuilder.offset = 0;
        final int blockSize = readInt(buffer);
        // Rejects sizes that would place the skip below past the end, given the 4 bytes already
        // consumed.
        if (blockSize < 0 || blockSize > buffer.length - 4) {
            throw new IllegalArgumentException("invalid native dictionary size " + blockSize);
        }
        // Skip the embedded native dictionary that follows the length prefix.
        offset = blockSize + 4;
        // Matches the 4-byte header size used by the builder.
        result.sizeHint = 4;
        result.entryCount = blockSize;
        result.engineVersion = readShort(buffer);
        result.dictVersion = readShort(buffer);
        result.domainSet = readStringSet(buffer);
        result.lastId = readShort(buffer);
        final short N = readShort(buffer);
        if (N < 0) {
            throw new IllegalArgumentException("invalid domain count " + N);
        }
        result.domains = new byte[N][];
        result.domainsFreq = new int[N];
        for (int i = 0; i < N; ++i) {
            result.domains[i] = readByteArray(buffer);
            result.domainsFreq[i] = readInt(buffer);
            result.addRecentId((short) i);
        }
        final short M = readShort(buffer);
        if (M < 0) {
            throw new IllegalArgumentException("invalid group count " + M);
        }
        result.groupDomains = new short[M][];
        for (int j = 0; j < M; ++j) {
            result.groupDomains[j] = readShortArray(buffer);
        }
        // A negative count simply skips the loop and leaves no related pairs read.
        final short K = readShort(buffer);
        for (int k = 0; k < K; ++k) {
            result.relatedPairs.add(readShortArray(buffer));
        }
        result.priorityIds = readShortArray(buffer);
        final short state = readShort(buffer);
        // Any stored value other than 1 reads as disabled.
        result.enabled = (state == 1);
        System.out.println("test vail " + result.isValid());
        System.out.println("test vail " + result.toString());
        return result;
    }

    /**
     * Close errors are printed and swallowed so cleanup never replaces the outcome of the read.
     */
    private static void closeQuietly(final BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    // Rewrites the file with its own length prepended as a little-endian int.
    protected static void prefixLength(final File file) {
        FileInputStream fin = null;
        FileOutputStream fos = null;
        try {
            fin = new FileInputStream(file);
            // The whole file is held in memory; a 1000-byte file becomes 1004 bytes starting with
            // E8 03 00 00.
            final byte[] bytes = new byte[(int)file.length()];
            fin.read(bytes);
            fin.close();
            // Opening for output truncates the file, so its contents must already be in bytes at
            // this point.
            fos = new FileOutputStream(file);
            final byte[] lb = intToBytes(bytes.length);
            fos.write(lb);
            fos.write(bytes);
        }
        catch (Exception ex) {
            // Failures are only printed, and the caller then sees whatever length the file has.
            ex.printStackTrace();
        }
        finally {
            FileUtils.closeQuietly(fin);
            FileUtils.closeQuietly(fos);
        }
    }

    /**
     * Builds from a domain file alone, with verification on and compression and printing off;
     * maxFreqExcept lowers the base used for lines without a frequency.
     */
    public static void buildNavigationDict(final File source, final File outputDict, final int maxFreqExcept) throws Exception, OutOfMemoryError {
        System.currentTimeMillis();
        buildDict(source, null, null, null, null, outputDict, maxFreqExcept, false, true, false, false);
    }

    /**
     * Order matters: sources are parsed, the native dictionary is written and length-prefixed,
     * then writeDictFile appends metadata after that block; verification reads the result back and
     * rewrites it.
     */
    private static void buildDict(final File srcDomainFile, final File srcGroupFile, final File srcExtraGroupFile, final File srcPyFile, final File srcWeightFile, final File outputDict, final int maxFreqExcept, final boolean enabled, final boolean verify, final boolean compress, final boolean print) {
        final DictSource source = new DictSource();
        if (maxFreqExcept > 0) {
            // Example: 500 lowers the base from 10000 to 9500, so a domain line with id 3 and no
            // frequency gets 9497.
            source.maxFrequency -= maxFreqExcept;
        }
        readSources(srcDomainFile, srcGroupFile, srcExtraGroupFile, srcPyFile, srcWeightFile, source);
        final int innerDictSize = writeNavigationDict(outputDict, source, print);
        if (innerDictSize <= 0) {
            throw new RuntimeException("native size error");
        }
        final DictionaryInfo info = buildDictData(4, innerDictSize - 4, enabled, source);
        try {
            writeDictFile(info, outputDict, outputDict, print);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("write error");
        }
        if (verify) {
            // The read-back info is written out again and compared with the built one, and the
            // equality result is printed.
            final DictionaryInfo info2 = DictionaryReader.readFromFile(outputDict, null, null);
            try {
                writeDictFile(info2, outputDict, outputDict, print);
            } catch (Exception e) {
                throw new RuntimeException("write error");
            }
            System.out.println("info equal info1 " + info.equals(info2));
        }
        if (compress) {
            compressAsset(outputDict);
        }
    }

    /**
     * Waits for the process to exit before reading its standard output, then prints all lines each
     * followed by a dash, so lines "a" and "b" print as "a-b-".
     */
    public static void runCommand(final String cmd) throws IOException {
        Process ps = null;
        BufferedReader reader = null;
        try {
            ps = Runtime.getRuntime().exec(cmd);
            // A nonzero exit is only reported; the output is still read.
            if (ps.waitFor() != 0) {
                System.err.println("exit value = " + ps.exitValue());
            }
            reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            final StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                line += "-";
                sb.append(line);
            }
            System.out.println(sb.toString());
        } catch (InterruptedException e) {
            System.err.println(e);
        }
        finally {
            FileUtils.closeQuietly(reader);
        }
    }

    /**
     * Writes a 2-byte count, then a one-byte length and the UTF-8 bytes for each non-empty word.
     */
    private static void writeWords(final Set<String> words, final FileOutputStream fos) throws IOException {
        fos.write(shortToBytes((short) words.size()));
        for (final String word : words) {
            if (word != null && word.length() != 0) {
                final byte[] buf = word.getBytes("UTF-8");
                fos.write(toSingleByte(buf.length));
                fos.write(buf);
            }
        }
    }

    /**
     * Works on a temporary copy of source: keeps the length prefix and native bytes, appends the
     * metadata block in the order readDictData expects, then hands the temp file to
     * FileUtils.compressFile for outputDict and deletes it; any exception is logged and returns
     * false.
     */
    public static boolean writeDictFile(final DictionaryInfo info, final File source, final File outputDict, final boolean print) throws Exception, OutOfMemoryError {
        FileInputStream fin = null;
        FileOutputStream fos = null;
        final File temp = new File(source.getParent(), source.getName() + ".tmp");
        FileUtils.copyFile(source, temp);
        try {
            fin = new FileInputStream(temp);
            final byte[] header = new byte[4];
            fin.read(header);
            // The prefix written by prefixLength gives the size of the native block to keep.
            final int headerSize = readIntFrom(header);
            final byte[] bytes = new byte[headerSize];
            fin.read(bytes);
            fin.close();
            (fos = new FileOutputStream(temp)).write(intToBytes(headerSize));
            fos.write(bytes);
            fos.write(shortToBytes(info.engineVersion));
            fos.write(shortToBytes(info.dictVersion));
            writeWords(info.domainSet, fos);
            fos.write(shortToBytes(info.lastId));
            fos.write(shortToBytes((short) info.domains.length));
            for (int i = 0; i < info.domains.length; ++i) {
                // Lengths go into one byte that keeps only the low 8 bits, so 300 would be stored
                // as 44.
                fos.write(toSingleByte(info.domains[i].length));
                fos.write(info.domains[i]);
                fos.write(intToBytes(info.domainsFreq[i]));
                if (print) {
                    System.out.println("write word " + new String(info.domains[i]) + " freq " + info.domainsFreq[i]);
                }
            }
            fos.write(shortToBytes((short) info.groupDomains.length));
            for (int i = 0; i < info.groupDomains.length; ++i) {
                fos.write(toSingleByte(info.groupDomains[i].length));
                for (int k = 0; k < info.groupDomains[i].length; ++k) {
                    fos.write(shortToBytes(info.groupDomains[i][k]));
                }
            }
            fos.write(shortToBytes((short) info.relatedPairs.size()));
            for (final short[] ids : info.relatedPairs) {
                fos.write(toSingleByte(ids.length));
                for (int k2 = 0; k2 < ids.length; ++k2) {
                    fos.write(shortToBytes(ids[k2]));
                }
            }
            // Priority ids use a one-byte count, unlike the 2-byte counts above, matching
            // readShortArray on the read side.
            fos.write(toSingleByte(info.priorityIds.length));
            for (int i = 0; i < info.priorityIds.length; ++i) {
                fos.write(shortToBytes(info.priorityIds[i]));
            }
            fos.write(shortToBytes((short) (info.enabled ? 1 : 0)));
            FileUtils.compressFile(temp, outputDict, true);
            FileUtils.deleteFile(temp);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e);
            return false;
        }
        finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(fin);
        }
        return true;
    }

    /**
     * Fills source from the text files: domains one per line with an optional tab-separated
     * frequency, groups and extra groups as tab-separated 1-based ids, weights as one 1-based id
     * per line, and a plain line list for strings; any exception returns false with collections
     * partly filled.
     */
    private static boolean readSources(final File srcDomainFile, final File srcGroupFile, final File srcExtraGroupFile, final File srcPyFile, final File srcWeightFile, final DictSource source) {
        source.words = new LinkedHashMap<Short, String>();
        source.frequencies = new LinkedHashMap<Short, Integer>();
        source.sequences = new ArrayList<short[]>();
        source.strings = new HashSet<String>();
        source.extraSequences = new HashSet<short[]>();
        BufferedReader reader = null;
        try {
            String line = null;
            // The id is the zero-based line number and advances on every line, including skipped
            // ones, so ids stay aligned with the 1-based ids in the other files.
            short id = 0;
            reader = new BufferedReader(new FileReader(srcDomainFile));
            while ((line = reader.readLine()) != null) {
                final String[] split = line.split("\t");
                // Lines that are only "&" or have an empty first field add no word but still use
                // up an id.
                if (split.length > 0 && split[0].length() > 0 && !line.equals("&")) {
                    source.words.put(id, capitalize(split[0]));
                }
                if (split.length == 0) {
                    throw new RuntimeException("error content");
                }
                if (split.length == 1) {
                    // Without a frequency column, earlier lines rank higher: base 10000 and id 42
                    // give 9958, floored at 0.
                    source.frequencies.put(id, Math.max(0, source.maxFrequency - id));
                } else if (split[1].length() > 0) {
                    source.frequencies.put(id, Integer.valueOf(split[1]));
                }
                ++id;
                // A short wraps to negative after 32767 lines, which signals that the id range is
                // exhausted.
                if (id < 0) {
                    throw new RuntimeException("too mach domains , out od short max");
                }
            }
            closeQuietly(reader);

            reader = null;
            reader = new BufferedReader(new FileReader(srcGroupFile));
            while ((line = reader.readLine()) != null) {
                final String[] split = line.split("\t");
                if (split != null && split.length > 0) {
                    final short[] strings = new short[split.length];
                    for (short i = 0; i < split.length; ++i) {
                        // Converts 1-based ids to the 0-based ids used for words, so "1\t5"
                        // becomes {0, 4}.
                        strings[i] = (short) (Short.valueOf(split[i]) - 1);
                    }
                    source.sequences.add(strings);
                }
            }
            closeQuietly(reader);

            reader = null;
            reader = new BufferedReader(new FileReader(srcExtraGroupFile));
            while ((line = reader.readLine()) != null) {
                final String[] split = line.split("\t");
                if (split != null && split.length > 0) {
                    final short[] strings = new short[split.length];
                    for (short i = 0; i < split.length; ++i) {
                        strings[i] = (short) (Short.valueOf(split[i]) - 1);
                    }
                    // short[] uses identity equality, so groups with equal contents are not merged
                    // in this set.
                    source.extraSequences.add(strings);
                }
            }
            closeQuietly(reader);
            reader = null;
            reader = new BufferedReader(new FileReader(srcWeightFile));
            final ArrayList<Short> ids2 = new ArrayList<Short>();
            while ((line = reader.readLine()) != null) {
                ids2.add(Short.valueOf(line));
            }
            source.ids = new short[ids2.size()];
            for (int j = 0; j < source.ids.length; ++j) {
                // Same 1-based to 0-based conversion as for the group files.
                source.ids[j] = (short) (ids2.get(j) - 1);
            }
            closeQuietly(reader);
            source.strings = readLines(srcPyFile);
            return true;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            closeQuietly(reader);
        }
    }

    /**
     * Little-endian encoding: 258 becomes {2, 1, 0, 0}.
     */
    protected static byte[] intToBytes(final int i) {
        final byte[] targets = { (byte)(i), (byte)(i >> 8), (byte)(i >> 16), (byte)(i >> 24) };
        return targets;
    }

    /**
     * Little-endian with the low byte first: 0x0102 becomes {2, 1}.
     */
    private static byte[] shortToBytes(final short s) {
        return new byte[]{(byte) s, (byte) (s >> 8)};
    }

    /**
     * Returns {max, min} over the frequencies of words only, so lines without a word do not widen
     * the range; with no words it stays {Integer.MIN_VALUE, Integer.MAX_VALUE}.
     */
    private static int[] frequencyRange(final DictSource source) {
        final int[] maxmin = { Integer.MIN_VALUE, Integer.MAX_VALUE };
        for (final Map.Entry<Short, String> entry : source.words.entrySet()) {
            final int freq = source.frequencies.get(entry.getKey());
            if (freq > maxmin[0]) {
                maxmin[0] = freq;
            }
            if (freq < maxmin[1]) {
                maxmin[1] = freq;
            }
        }
        return maxmin;
    }

    /**
     * Same decoding as readInt but from index 0, without the shared cursor or a bounds check.
     */
    protected static int readIntFrom(final byte[] input) {
        int ret = 0;
        for (int i = 0; i < 4; ++i) {
            ret += ((input[i] & 0xFF) << 8 * i);
        }
        return ret;
    }

    /**
     * Upper-cases only the first character, so "paris" becomes "Paris"; null or empty gives "".
     */
    public static String capitalize(String word) {
        if (word == null || word.length() == 0) {
            return "";
        }
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }

    /**
     * Runs 7z with an output path relative to the working directory; failures are ignored.
     */
    public static void compressAsset(final File file) {
        try {
            runCommand("7z a app/src/ikeyboard/assets/" + file.getName() + ".7z " + file.getAbsolutePath());
        } catch (Exception ex) {}
    }

    private static byte[] toSingleByte(final int i) {
        return new byte[]{(byte) i};
    }

    /**
     * Collects distinct non-empty lines; on a read error it returns what was read so far.
     */
    private static Set<String> readLines(final File source) {
        final Set<String> result = new HashSet<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(source));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    result.add(line);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The count is a 2-byte short and each string a one-byte length plus bytes decoded with the
     * platform default charset.
     */
    private static Set<String> readStringSet(final byte[] buffer) {
        final int n = readShort(buffer);
        final Set<String> result = new HashSet<String>();
        for (int i = 0; i < n; ++i) {
            result.add(new String(readByteArray(buffer)));
        }
        return result;
    }

    /**
     * Compares count with the remaining length instead of adding it to offset, so large counts
     * cannot overflow the check.
     */
    private static void checkAvailable(final byte[] buffer, final int count) {
        if (NavigationDictBuilder.offset < 0 || count < 0
                || count > buffer.length - NavigationDictBuilder.offset) {
            throw new IllegalArgumentException("dictionary data truncated at " + NavigationDictBuilder.offset);
        }
    }

    private static short readShort(final byte[] buffer) {
        checkAvailable(buffer, 2);
        // The high byte keeps its sign and the low byte is masked: bytes 0x01 0x80 give -32767.
        final short res = (short)((buffer[NavigationDictBuilder.offset + 1] << 8) | (buffer[NavigationDictBuilder.offset + 0] & 0xFF));
        NavigationDictBuilder.offset += 2;
        return res;
    }

    private static short[] readShortArray(final byte[] buffer) {
        // The length is one unsigned byte, so at most 255 shorts, and all 2*len bytes are checked
        // before any is read.
        checkAvailable(buffer, 1);
        final int len = buffer[NavigationDictBuilder.offset] & 0xFF;
        ++NavigationDictBuilder.offset;
        checkAvailable(buffer, len * 2);
        final short[] target = new short[len];
        for (int i = 0; i < len; ++i) {
            target[i] = readShort(buffer);
        }
        return target;
    }

    private static byte[] readByteArray(final byte[] buffer) {
        checkAvailable(buffer, 1);
        // Unsigned one-byte length from 0 to 255.
        final int len = buffer[NavigationDictBuilder.offset] & 0xFF;
        ++NavigationDictBuilder.offset;
        checkAvailable(buffer, len);
        final byte[] target = new byte[len];
        System.arraycopy(buffer, NavigationDictBuilder.offset, target, 0, len);
        NavigationDictBuilder.offset += len;
        return target;
    }

    /**
     * Holds parsed source data keyed by zero-based domain id; readSources fills it and the write
     * and metadata steps consume it.
     */
    public static class DictSource {
        /**
         * Domain id to capitalized domain text; readSources uses a linked map so iteration keeps
         * file order.
         */
        private HashMap<Short, String> words;
        /**
         * Raw frequencies by domain id, taken from the file or derived from maxFrequency.
         */
        private HashMap<Short, Integer> frequencies;
        private List<short[]> sequences;
        private Set<String> strings;
        private Set<short[]> extraSequences;
        private short[] ids;
        /**
         * Base for the frequencies of lines without one; defaults to 10000.
         */
        private int maxFrequency;

        public DictSource() {
            ids = new short[0];
            maxFrequency = 10000;
        }
    }
}
