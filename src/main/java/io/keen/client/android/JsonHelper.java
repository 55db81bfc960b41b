/*
 * Converts between org.json trees and plain Java maps and lists in both directions. toMap and
 * toList walk a JSONObject or JSONArray and pass each value to fromJson, which recurses into
 * nested objects and arrays. toJSON goes the other way and rebuilds nested maps and iterables as
 * JSONObject and JSONArray. Any other value passes through unchanged in both directions.
 */
package io.keen.client.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
   A class to aid in the JSONification of Maps and other such things.
 */
class JsonHelper {

    // Converts nested JSON values into Maps and Lists recursively.
    private static Object fromJson(Object json) throws JSONException {
        // The JSONObject.NULL sentinel becomes a real Java null, so the maps and lists that
        // callers get back never hold the sentinel object.
        if (json == JSONObject.NULL) {
            return null;
        }
        else if (json instanceof JSONObject) {
            return toMap((JSONObject)json);
        }
        else if (json instanceof JSONArray) {
            return toList((JSONArray)json);
        }
        else {
            // Strings, numbers and booleans are returned as they are.
            return json;
        }
    }

    public static Map<String, Object> getMap(JSONObject object, String key) throws JSONException {
        // getJSONObject throws JSONException when the key is missing or its value is not an
        // object.
        final JSONObject inner = object.getJSONObject(key);
        return toMap(inner);
    }

    public static boolean isEmptyObject(JSONObject object) {
        // names() gives null for an object with no keys, so true means the object has zero keys.
        return object.names() == null;
    }

    public static Object toJSON(Object object) throws JSONException {

        if (object instanceof Map) {
            final JSONObject json = new JSONObject();
            final Map<?, ?> map = (Map<?, ?>)object;
            // Keys are turned into strings with toString, so the keys 1 and "1" land on the same
            // name and the one iterated later wins. A null key throws NullPointerException here.
            for (final Object key : map.keySet()) {
                // Values recurse, so a map nested in a map becomes a JSONObject nested in a
                // JSONObject. A null value makes put remove the name instead of storing JSON null.
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        }
        else if (object instanceof Iterable) {
            final JSONArray json = new JSONArray();
            for (final Object value : (Iterable<?>)object) {
                // Elements are passed back through toJSON, like map values.
                json.put(toJSON(value));
            }
            return json;
        }
        else {
            // Scalars and Java arrays, which are not Iterable, are returned unchanged.
            return object;
        }
    }

    /**
     * Element order is kept, and each element goes through fromJson.
     */
    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // The result is a HashMap, so the key order of the JSON object is not kept.
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }
}
