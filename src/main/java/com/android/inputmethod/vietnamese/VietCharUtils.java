package com.android.inputmethod.vietnamese;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Builds the character tables of VietnameseTelex. */
final class VietCharUtils {
    private VietCharUtils() {
    }

    static Set<Character> toCharSet(String chars) {
        Set<Character> set = new HashSet<>();
        for (int i = 0; i < chars.length(); i++) {
            set.add(chars.charAt(i));
        }
        return set;
    }

    /** Pairs keys[i] with values[i]. */
    static Map<Character, Character> toCharMap(char[] keys, char[] values) {
        Map<Character, Character> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    static Set<String> toStringSet(String[] strings) {
        Set<String> set = new HashSet<>();
        for (String s : strings) {
            set.add(s);
        }
        return set;
    }

    static StringBuilder toStringBuilder(List<Character> chars) {
        StringBuilder builder = new StringBuilder(chars.size());
        for (char c : chars) {
            builder.append(c);
        }
        return builder;
    }
}
