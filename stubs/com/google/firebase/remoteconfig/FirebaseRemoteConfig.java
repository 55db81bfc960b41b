// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: no fetched values, so every key has its static default.
package com.google.firebase.remoteconfig;

/**
 * Remote values by key. No Remote Config back end is fetched and no defaults are set, so each key
 * reads as the library's static default for strings, the empty string.
 */
public class FirebaseRemoteConfig {
    private static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
