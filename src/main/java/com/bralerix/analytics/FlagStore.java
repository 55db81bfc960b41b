/*
 * Holds named boolean flags in one process-wide ConcurrentHashMap reached through getInstance; a
 * name that was never set reads as false.
 */
package com.bralerix.analytics;

import java.util.concurrent.ConcurrentHashMap;

public class FlagStore {
    private static FlagStore sInstance;
    private ConcurrentHashMap<String, Boolean> flags;

    private FlagStore() {
        flags = new ConcurrentHashMap<>();
    }

    public static FlagStore getInstance() {
        if (sInstance == null) {
            synchronized (FlagStore.class) {
                if (sInstance == null) {
                    sInstance = new FlagStore();
                }
            }
        }
        return sInstance;
    }

    /**
     * ConcurrentHashMap rejects null keys, so name must be non-null; setting a name again replaces
     * its value.
     */
    public void setFlag(String name, boolean flag) {
        if (flags == null) {
            flags = new ConcurrentHashMap<>();
        }
        flags.put(name, flag);
    }

    /**
     * Returns the stored value, or false for an unknown name or a missing value.
     */
    public boolean getFlag(String name) {
        if (flags == null) {
            flags = new ConcurrentHashMap<>();
        }
        if (flags.containsKey(name)) {
            Boolean flag = flags.get(name);
            if (flag != null) {
                return flag;
            }
        }
        return false;
    }
}
