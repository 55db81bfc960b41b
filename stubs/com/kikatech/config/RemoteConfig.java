// Stand-in for the maker's remote-config library: fetch() downloads the config JSON (see
// ConfigModel) from the address in the system property "kikatech.config.url" into ConfigStore;
// getters read what was fetched and return the caller's default for anything not fetched.
package com.kikatech.config;

import android.util.Log;

import java.util.Set;

public class RemoteConfig {
    /** The setting that holds the config server's address; fetch does nothing while it is unset. */
    private static final String URL_PROPERTY = "kikatech.config.url";

    private static final String TAG = "RemoteConfig";
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private volatile ConfigModel model;
    private boolean fetching;

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a download of the config on a background thread and returns at once. Getters see the
     * new values when it has finished; a failed download keeps the earlier values. A call while a
     * download runs is ignored.
     */
    public void fetch() {
        final String address = System.getProperty(URL_PROPERTY);
        if (address == null || address.isEmpty()) {
            return;
        }
        synchronized (this) {
            if (fetching) {
                return;
            }
            fetching = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigModel fetched = ConfigModel.parse(HttpText.download(address));
                    ConfigStore.getInstance().putAll(fetched.getConfigs());
                    model = fetched;
                } catch (Exception e) {
                    Log.w(TAG, "config fetch failed", e);
                } finally {
                    synchronized (RemoteConfig.this) {
                        fetching = false;
                    }
                }
            }
        }, "remote-config-fetch").start();
    }

    public String getString(String key, String defaultValue) {
        return ConfigStore.getInstance().getString(key, defaultValue);
    }

    /** The stored value as an int; the default when there is none or it is not a whole number. */
    public int getInt(String key, int defaultValue) {
        String value = ConfigStore.getInstance().getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The fields analytics adds to (event, name), or null when none were fetched. */
    public Set<ConfigModel.ConfigEntry> getEntries(String event, String name) {
        ConfigModel current = model;
        return current == null ? null : current.getEntries(event, name);
    }
}
