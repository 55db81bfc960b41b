// Stand-in for the maker's remote-config library: the parsed answer of a config fetch, i.e. the
// key/value configs and the extra fields that analytics attaches to an (event, name) pair.
package com.kikatech.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Built from a JSON object of the form
 * {"configs": {"key": "value", ...}, "events": {"event": {"name": {"field": "value", ...}}}}.
 * Both parts are optional; config values that are not strings are kept as their text.
 */
public class ConfigModel {

    /** One field of an (event, name) pair. */
    public static class ConfigEntry {
        private final String name;
        private final String value;

        ConfigEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private final Map<String, String> configs = new HashMap<>();
    private final Map<String, Set<ConfigEntry>> entries = new HashMap<>();

    static ConfigModel parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        ConfigModel model = new ConfigModel();
        JSONObject configs = root.optJSONObject("configs");
        if (configs != null) {
            for (Iterator<String> it = configs.keys(); it.hasNext(); ) {
                String key = it.next();
                model.configs.put(key, configs.get(key).toString());
            }
        }
        JSONObject events = root.optJSONObject("events");
        if (events != null) {
            for (Iterator<String> it = events.keys(); it.hasNext(); ) {
                String event = it.next();
                JSONObject names = events.getJSONObject(event);
                for (Iterator<String> nameIt = names.keys(); nameIt.hasNext(); ) {
                    String name = nameIt.next();
                    JSONObject fields = names.getJSONObject(name);
                    Set<ConfigEntry> set = new LinkedHashSet<>();
                    for (Iterator<String> fieldIt = fields.keys(); fieldIt.hasNext(); ) {
                        String field = fieldIt.next();
                        set.add(new ConfigEntry(field, fields.get(field).toString()));
                    }
                    model.entries.put(entryKey(event, name), Collections.unmodifiableSet(set));
                }
            }
        }
        return model;
    }

    private static String entryKey(String event, String name) {
        return event + '\u0000' + name;
    }

    Map<String, String> getConfigs() {
        return configs;
    }

    /** The fields of (event, name), or null when the config has none. */
    Set<ConfigEntry> getEntries(String event, String name) {
        return entries.get(entryKey(event, name));
    }
}
