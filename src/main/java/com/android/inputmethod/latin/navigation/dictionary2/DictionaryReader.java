package com.android.inputmethod.latin.navigation.dictionary2;

import com.android.inputmethod.latin.navigation.dict.NavigationDictBuilder;
import com.android.inputmethod.latin.navigation.dictionary.NavigationCallback;
import com.android.inputmethod.latin.navigation.dictionary.NavigationUsageStats;
import com.bralerix.model.app.NavigationConfig;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads the domain table of a navigation dictionary file, plain or gzip-compressed as
 * NavigationDictBuilder writes it.
 */
public final class DictionaryReader {
    private static final int GZIP_MAGIC_1 = 0x1f;
    private static final int GZIP_MAGIC_2 = 0x8b;

    private DictionaryReader() {
    }

    /**
     * The table of the file, or null when the file is missing or cannot be parsed. callback, when
     * it is a NavigationUsageStats, ranks the domains by their use.
     */
    public static DictionaryInfo readFromFile(File file, NavigationConfig config,
            NavigationCallback callback) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            final byte[] data = readAll(file);
            final NavigationUsageStats stats = callback instanceof NavigationUsageStats
                    ? (NavigationUsageStats) callback : null;
            return NavigationDictBuilder.readDictData(data, config, stats);
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        final boolean compressed;
        final FileInputStream head = new FileInputStream(file);
        try {
            compressed = head.read() == GZIP_MAGIC_1 && head.read() == GZIP_MAGIC_2;
        } finally {
            FileUtils.closeQuietly(head);
        }
        final FileInputStream fileIn = new FileInputStream(file);
        InputStream in = fileIn;
        try {
            if (compressed) {
                in = new GZIPInputStream(fileIn);
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            FileUtils.closeQuietly(in, fileIn);
        }
    }
}
