/*
 * Process-wide store that maps a position key (LayoutEntryBuilder passes a section title) to a
 * list of items handed out in turn. putItems replaces any earlier list for that key and resets its
 * cursor. hasNoItems tells whether a key has anything to hand out, and nextItem returns the next
 * item in rotation.
 */
package com.bralerix.util;

import android.text.TextUtils;

import com.bralerix.model.app.Item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutItemCache {
    private static LayoutItemCache instance;
    private Map<String, ItemCycler> cache = new HashMap<>();

    // Hands out the cached items one after another, wrapping around at the end.
    private static class ItemCycler {
        List<Item> items;
        public int index = 0;

        public ItemCycler() {
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

        /**
         * Reduces the index by the current size before reading, so a cursor at the end or a
         * shrunken list wraps: 3 items give 0, 1, 2, 0. A null or empty list gives null.
         */
        public Item next() {
            if (this.items == null || this.items.size() == 0) {
                return null;
            }
            this.index %= this.items.size();
            List<Item> list = this.items;
            int i = this.index;
            this.index = i + 1;
            return list.get(i);
        }
    }

    /**
     * Creates the single instance on first use, re-checking inside the class lock so that two
     * first callers get the same one.
     */
    public static LayoutItemCache getInstance() {
        if (instance == null) {
            synchronized (LayoutItemCache.class) {
                if (instance == null) {
                    instance = new LayoutItemCache();
                }
            }
        }
        return instance;
    }

    /**
     * Storing an empty or null list makes hasNoItems report true for this key.
     */
    public void putItems(String position, List<Item> items) {
        ItemCycler cycler = new ItemCycler();
        cycler.setItems(items);
        this.cache.put(position, cycler);
    }

    /**
     * True for an empty key, an unknown key or a stored null or empty list. Type 10/11 ad sections
     * use it to pick entry type 12 or 8.
     */
    public boolean hasNoItems(String position) {
        if (TextUtils.isEmpty(position)) {
            return true;
        }
        ItemCycler cycler = this.cache.get(position);
        if (cycler == null || cycler.items == null || cycler.items.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty or unknown key, otherwise the cycler's next item, which is null
     * when its list is empty.
     */
    public Item nextItem(String position) {
        if (TextUtils.isEmpty(position)) {
            return null;
        }
        ItemCycler cycler = this.cache.get(position);
        if (cycler == null) {
            return null;
        }
        return cycler.next();
    }
}
