/*
 * Map helpers. One builds a TokenTrie keyed by each keyword's character list, sizing the
 * intermediate map from the input count. The other fetches a map's collection for a key, creating
 * an empty one on first use.
 */
package com.drarino.appkit;

import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class UtilsKt {

    public static final <T> TokenTrie<Character, Collection<T>> createEmojiTrie(Map<String, ? extends Collection<? extends T>> emojiKeywords) {
        Intrinsics.checkParameterIsNotNull(emojiKeywords, "emojiKeywords");

        Map map = new LinkedHashMap(MapsKt.mapCapacity(emojiKeywords.size()));
        for (Map.Entry entry : emojiKeywords.entrySet()) {
            map.put(TokenTrie.toCharList((String) entry.getKey()), entry.getValue());
        }
        return new TokenTrie<>(map);
    }
    public static final <K, V> Collection<V> getOrPut(Map<K, Collection<V>> map, K key) {
        Intrinsics.checkParameterIsNotNull(map, "map");

        // A key that is absent, or mapped to null, gets a new ArrayList stored under it, so later
        // calls return and add to that same list.
        Collection collection = map.get(key);
        if (collection == null) {
            collection = new ArrayList();
            map.put(key, collection);
        }
        return collection;
    }
}
