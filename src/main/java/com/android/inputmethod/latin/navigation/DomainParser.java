package com.android.inputmethod.latin.navigation;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks and splits domain names typed into address fields.
 */
public final class DomainParser {
    /** Labels of letters, digits and inner hyphens, ending in a top-level domain of letters. */
    private static final Pattern DOMAIN = Pattern.compile(
            "([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,24}");
    /** Host prefixes that name a site's variant, not the site. */
    private static final String[] HOST_PREFIXES = {"www.", "m.", "mobile.", "wap."};
    /** Second-level labels under which sites register one level deeper (example.co.uk). */
    private static final String[] GENERIC_SECOND_LEVELS =
            {"co", "com", "net", "org", "gov", "edu", "ac", "or", "ne", "go"};

    /**
     * Up to two domains found in a host: first the host itself, second its registered domain when
     * that is shorter (for "news.example.co.uk", "example.co.uk").
     */
    public static final class Result {
        public final String first;
        public final String second;

        Result(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    private DomainParser() {
    }

    public static boolean isValidDomain(String domain) {
        return !TextUtils.isEmpty(domain) && domain.length() <= 253
                && DOMAIN.matcher(domain.toLowerCase(Locale.ROOT)).matches();
    }

    /**
     * Lower case, without a trailing dot and without one leading www., m., mobile. or wap.
     */
    public static String normalizeHost(String host) {
        if (host == null) {
            return null;
        }
        String result = host.trim().toLowerCase(Locale.ROOT);
        while (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        for (String prefix : HOST_PREFIXES) {
            if (result.startsWith(prefix) && result.length() > prefix.length()) {
                result = result.substring(prefix.length());
                break;
            }
        }
        return result;
    }

    /**
     * The candidate domains of a host, or null when it is not a valid domain.
     */
    public static Result parseDomains(String host) {
        final String normalized = normalizeHost(host);
        if (!isValidDomain(normalized)) {
            return null;
        }
        final String registered = getRegisteredDomain(normalized);
        if (registered == null || registered.equals(normalized)) {
            return new Result(normalized, null);
        }
        return new Result(normalized, registered);
    }

    private static String getRegisteredDomain(String domain) {
        final String[] labels = domain.split("\\.");
        if (labels.length < 2) {
            return null;
        }
        int keep = 2;
        final String topLevel = labels[labels.length - 1];
        final String secondLevel = labels[labels.length - 2];
        if (topLevel.length() == 2 && labels.length >= 3) {
            for (String generic : GENERIC_SECOND_LEVELS) {
                if (generic.equals(secondLevel)) {
                    keep = 3;
                    break;
                }
            }
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = labels.length - keep; i < labels.length; i++) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(labels[i]);
        }
        return builder.toString();
    }
}
