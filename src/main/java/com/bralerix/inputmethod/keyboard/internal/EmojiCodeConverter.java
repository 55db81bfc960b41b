package com.bralerix.inputmethod.keyboard.internal;

/**
 * Reads emoji specs of the form {@code label|code|minSdk}. Label and code are comma-separated
 * hex code points, for example {@code 1f468,200d,1f4bb}; an empty or missing code part means the
 * label's code points, and a missing minSdk means 0.
 */
public class EmojiCodeConverter {

    private static final int VARIATION_SELECTOR_16 = 0xFE0F;

    private EmojiCodeConverter() {
    }

    private static String[] split(String spec) {
        return spec.split("\\|", -1);
    }

    private static String labelPart(String spec) {
        return split(spec)[0];
    }

    private static String codePart(String spec) {
        String[] parts = split(spec);
        if (parts.length < 2 || parts[1].isEmpty()) {
            return parts[0];
        }
        return parts[1];
    }

    private static String hexToText(String hexCodes) {
        StringBuilder sb = new StringBuilder();
        for (String hex : hexCodes.split(",")) {
            sb.appendCodePoint(Integer.parseInt(hex.trim(), 16));
        }
        return sb.toString();
    }

    /**
     * The text the spec's label stands for.
     *
     * @throws NumberFormatException if the label is not hex code points
     */
    public static String extractLabel(String spec) {
        return hexToText(labelPart(spec));
    }

    /**
     * The text of the spec's code part.
     */
    public static String getCodeText(String spec) {
        return hexToText(codePart(spec));
    }

    /**
     * The single code point of the code part, or defaultCode when it has several code points.
     *
     * @throws NumberFormatException if the code part is not hex
     */
    public static int parseCode(String spec, int defaultCode) {
        String code = codePart(spec);
        if (code.indexOf(',') >= 0) {
            return defaultCode;
        }
        return Integer.parseInt(code.trim(), 16);
    }

    public static int parseMinSdk(String spec) {
        String[] parts = split(spec);
        if (parts.length < 3) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text shown for the spec. A single code point below the supplementary planes gets the
     * emoji variation selector, so symbols such as U+2764 draw as emoji and not as text. An
     * unreadable spec is returned as it is.
     */
    public static String applyVariant(String spec, int category) {
        String label;
        try {
            label = extractLabel(spec);
        } catch (NumberFormatException e) {
            return spec;
        }
        if (label.codePointCount(0, label.length()) == 1
                && label.codePointAt(0) < 0x10000) {
            return label + new String(Character.toChars(VARIATION_SELECTOR_16));
        }
        return label;
    }

    /**
     * Inserts the skin tone modifier after the code point at position - 1, e.g. position 1 puts it
     * right after the first code point. A position past the end appends it.
     */
    public static String applySkinTone(String emoji, int modifier, int position) {
        int count = emoji.codePointCount(0, emoji.length());
        int index = position >= count ? emoji.length() : emoji.offsetByCodePoints(0, Math.max(position, 0));
        return new StringBuilder(emoji.length() + 2)
                .append(emoji, 0, index)
                .appendCodePoint(modifier)
                .append(emoji, index, emoji.length())
                .toString();
    }

    /**
     * The emoji text of comma-separated hex code points, with the skin tone modifier after the
     * first code point when modifier is positive.
     */
    public static String toEmojiString(String hexCodes, int modifier) {
        String text = hexToText(hexCodes);
        if (modifier > 0) {
            return applySkinTone(text, modifier, 1);
        }
        return text;
    }
}
