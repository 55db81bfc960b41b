/*
 * Holds one locale and a concurrent map from dictionary type name to Dictionary, and takes care of
 * closing dictionaries that are replaced or removed. The locale is fixed at construction, so a
 * locale change means building a new group rather than changing this one.
 */
package com.android.inputmethod.core.dictionary;

import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.Dictionary;
import com.android.inputmethod.latin.common.utils.DomainListFactory;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DictionaryGroup {
    ConcurrentHashMap<String, Dictionary> mDictionaries;
    public final Locale locale;

    DictionaryGroup() {
        // Locale.ROOT marks a group that has not been set to any real locale.
        this(Locale.ROOT);
    }

    public DictionaryGroup(Locale locale) {
        this.mDictionaries = DomainListFactory.create();
        this.locale = locale;
    }

    public Dictionary getDictionary(String typeName) {
        if (mDictionaries.containsKey(typeName)) {
            return mDictionaries.get(typeName);
        }
        return null;
    }

    public void closeAll() {
        for (Map.Entry<String, Dictionary> entry : mDictionaries.entrySet()) {
            Dictionary dictionary = entry.getValue();
            if (dictionary != null) {
                dictionary.close();
            }
        }
    }

    /**
     * Empty type names are ignored; a null dictionary just removes the entry, and the replaced
     * dictionary is closed unless it is the same instance.
     */
    public void putDictionary(String typeName, Dictionary newDict) {
        if (TextUtils.isEmpty(typeName)) {
            return;
        }
        final Dictionary oldDict = mDictionaries.remove(typeName);
        if (newDict != null) {
            mDictionaries.put(typeName, newDict);
        }
        if (oldDict != null && newDict != oldDict) {
            oldDict.close();
        }
    }

    /**
     * Entries are saved but left open; call close afterwards to release them.
     */
    public void saveAll() {
        for (Map.Entry<String, Dictionary> kv : mDictionaries.entrySet()) {
            final Dictionary dictionary = kv.getValue();
            if (dictionary != null) {
                dictionary.save();
            }
        }
    }

    public void close() {
        closeAll();
    }

    /**
     * Returns the live map, so callers see later puts and removals.
     */
    ConcurrentHashMap<String, Dictionary> getDictionaries() {
        return mDictionaries;
    }
}
