// Stand-in for the maker's remote-config library: the process-wide store of config values that
// RemoteConfig.fetch fills; a getter returns the caller's default for a key that was never stored.
package com.kikatech.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defaultValue) {
        String value = key == null ? null : values.get(key);
        return value != null ? value : defaultValue;
    }

    /** Stores the values of a fetch, replacing earlier values of the same keys. */
    void putAll(Map<String, String> newValues) {
        values.putAll(newValues);
    }
}
