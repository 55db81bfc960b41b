/*
 * Builds a new EmConfiguration from main, or an empty one when main is null, then applies every
 * update entry: a null value removes that key and any other value replaces it. For main {a=1,b=2}
 * and update {b=null,c=3} the result is {a=1,c=3}.
 */
package com.drarino.appkit;

import java.util.Map;
import java.util.Set;

public final class ConfigMerger {

    public final EmConfiguration merge(EmConfiguration main, EmConfiguration update) {
        final EmConfiguration result = main != null ? new EmConfiguration(main) : new EmConfiguration();
        Set<Map.Entry<String, Object>> entries = update.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            Object value = entry.getValue();
            if (value == null) {
                result.remove(entry.getKey());
            } else {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }
}
