package com.android.inputmethod.latin.resource;

import java.io.File;

/**
 * Where a binary dictionary lies: a file, and the byte range inside it that holds the
 * dictionary.
 */
public final class BinaryDictionary {
    public final String path;
    public final long offset;
    public final long length;

    private BinaryDictionary(final String path, final long offset, final long length) {
        this.path = path;
        this.offset = offset;
        this.length = length;
    }

    /**
     * The whole file, or null when the path is empty or names no readable file.
     */
    public static BinaryDictionary load(final String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        final File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        return new BinaryDictionary(path, 0L, file.length());
    }

    /**
     * length bytes from offset of the file, or null when the path names no readable file or the
     * range does not fit in it.
     */
    public static BinaryDictionary create(final String path, final long offset, final long length) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        final File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        if (offset < 0 || length < 0 || offset + length > file.length()) {
            return null;
        }
        return new BinaryDictionary(path, offset, length);
    }
}
