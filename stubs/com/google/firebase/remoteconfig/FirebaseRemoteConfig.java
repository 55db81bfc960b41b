// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: the first getInstance starts one
// download of the values from the JSON document at the address in the system property
// "firebase.remoteconfig.url"; unset, or before the values arrive, every key reads as "".
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.kikatech.config.HttpText;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remote values by key. The document has the form of the Remote Config fetch answer,
 * {"entries": {"key": "value", ...}}; values that are not strings are kept as their JSON text.
 * A key that was not fetched reads as the library's static default for strings, "".
 */
public class FirebaseRemoteConfig {
    private static final String URL_PROPERTY = "firebase.remoteconfig.url";
    private static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
            instance.fetch();
        }
        return instance;
    }

    public String getString(String key) {
        String value = key == null ? null : values.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    /** Downloads the values on a background thread; a failed download leaves every key at "". */
    private void fetch() {
        final String address = System.getProperty(URL_PROPERTY);
        if (address == null || address.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject entries = new JSONObject(HttpText.download(address)).optJSONObject("entries");
                    if (entries == null) {
                        return;
                    }
                    for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
                        String key = it.next();
                        values.put(key, entries.get(key).toString());
                    }
                } catch (Exception e) {
                    Log.w(TAG, "remote config fetch failed", e);
                }
            }
        }, "firebase-remote-config-fetch").start();
    }
}
