/*
 * Null-tolerant helpers over org.json: each reads an array slot, an object key or a whole JSON
 * text, and returns a default, a null or an empty container instead of throwing when the source is
 * missing or cannot be parsed.
 */
package com.bralerix.inputmethod.keyboard.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json解析工具
 */

public class JsonUtils {

    private static final String TAG = "a";

    public static String optStringAt(JSONArray jsonArray, int index) {
        return optStringAt(jsonArray, index, null);
    }

    /**
     * Returns the string at the index, or the fallback when the array is missing or too short.
     */
    public static String optStringAt(JSONArray jsonArray, int index, String fallback) {
        if (jsonArray == null || index >= jsonArray.length()) {
            return fallback;
        }
        return jsonArray.optString(index, fallback);
    }

    public static String optString(JSONObject jsonObject, String key) {
        return optString(jsonObject, key, null);
    }

    public static String optString(JSONObject jsonObject,
                                   String key, String defaultValue) {
        return jsonObject == null ? defaultValue : jsonObject.optString(key, defaultValue);
    }

    public static JSONArray optJsonArray(JSONObject jsonObject, String key) {

        // A null object yields an empty array, but an object that lacks the key or holds a
        // non-array there yields null from optJSONArray, so callers still need a null check.
        return jsonObject == null ? new JSONArray() : jsonObject.optJSONArray(key);
    }

    public static JSONObject parseJsonOrEmpty(String json) {

        try {
            // Any exception from parsing, such as malformed text, is swallowed and an empty object
            // comes back, so callers cannot tell bad input apart from "{}".
            return new JSONObject(json);
        } catch (Exception ignore) {
            // ignore
        }

        return new JSONObject();
    }
}
