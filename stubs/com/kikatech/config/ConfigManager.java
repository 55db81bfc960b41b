// Stand-in for the maker's remote-config library: a second entry point to the fetched config
// values, read from ConfigStore; the caller's default comes back when a key was never fetched.
package com.kikatech.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defaultValue) {
        return ConfigStore.getInstance().getString(key, defaultValue);
    }
}
