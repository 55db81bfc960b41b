package com.android.inputmethod.latin.makedict;

/**
 * Binary dictionary format settings.
 */
public final class FormatSpec {

    private FormatSpec() {
    }

    /**
     * How a dictionary file is written: its format version and whether entries carry time
     * stamps.
     */
    public static final class FormatOptions {
        public final int version;
        public final boolean hasTimestamp;

        public FormatOptions(final int version, final boolean hasTimestamp) {
            this.version = version;
            this.hasTimestamp = hasTimestamp;
        }
    }
}
