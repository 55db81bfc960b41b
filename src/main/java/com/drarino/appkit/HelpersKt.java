/*
 * Static helpers for flattening nested Gson objects, building asset URLs from the configured CDN
 * base, and reading JSON arrays without index or null errors.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class HelpersKt {

    // Lifts the entries of nested objects to the top level; non-object values are copied as they are
    public static final JsonObject flattenNestedJson(JsonObject nestedJson) {
        JsonObject result = new JsonObject();

        for (Map.Entry<String, JsonElement> entry : nestedJson.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            JsonObject nestedObject;
            try {
                // Gson throws IllegalStateException for any element that is not an object, so
                // primitives, arrays and JSON null take the copy path.
                nestedObject = value.getAsJsonObject();
            } catch (IllegalStateException e) {
                result.add(key, value);
                continue;
            }

            // The recursion drops the parent key and lifts leaves to the top:
            // {"a":{"b":1,"c":{"d":2}},"e":3} becomes {"b":1,"d":2,"e":3}. A later duplicate key
            // overwrites an earlier one.
            for (Map.Entry<String, JsonElement> nestedEntry : flattenNestedJson(nestedObject).entrySet()) {
                result.add(nestedEntry.getKey(), nestedEntry.getValue());
            }
        }

        return result;
    }

    public static final String getAssetUrl(String contentId, String assetId, String fileExtension) {
        // contentId needs at least three characters. For example, "abcdef", "1" and "png" give the
        // base URL followed by "abc/abcdef-1.png".
        return ConfigModule.getConfigRepository().getBaseCdnUrl() + contentId.substring(0, 3) + "/" + contentId + "-" + assetId + "." + fileExtension;
    }

    public static final JsonElement getOrNull(JsonArray array, int index) {
        int size = array.size();
        if (index >= 0 && size > index) {
            JsonElement element = array.get(index);
            // Both an index out of range and a JSON null come back as Java null.
            return element != null ? element.isJsonNull() ? null : element : null;
        } else {
            return null;
        }
    }

}
