/*
 * Gson deserializer that turns a header-plus-rows JSON array into a CompactArray. Header names
 * become a name-to-column-index table that is handed to the CompactArray constructor. Each later
 * element then goes to CompactArray.add in order. Any other input shape ends in a
 * MalformedJsonException thrown unchecked through sneakyThrow, and a null input takes the same
 * path as a non-array.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.stream.MalformedJsonException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class CompactArrayDeserializer implements JsonDeserializer<CompactArray> {

    @Override
    public CompactArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json instanceof JsonArray) {
            JsonArray jsonArray = (JsonArray) json;
            if (jsonArray.size() > 0) {
                // The first element lists the field names, every following element is one row
                JsonElement fieldNamesJson = jsonArray.get(0);
                if (fieldNamesJson instanceof JsonArray) {
                    JsonArray fieldNamesJsonArray = (JsonArray) fieldNamesJson;
                    if (fieldNamesJsonArray.size() > 0) {
                        Map<String, Integer> fieldTable = new HashMap(fieldNamesJsonArray.size());
                        int i = 0;
                        for (JsonElement headerJson : fieldNamesJsonArray) {
                            // Duplicate names keep only their last index, because put overwrites.
                            // For [["id","name"],[1,"a"]] the table is {id=0, name=1} and one row
                            // is added.
                            fieldTable.put(headerJson.getAsString(), i);
                            i++;
                        }

                        CompactArray compactArray = new CompactArray(fieldTable);
                        int length = jsonArray.size();
                        // Starting at 1 skips the header row. A header-only input such as [["id"]]
                        // yields an empty CompactArray, and a row that is not an array makes
                        // getAsJsonArray throw.
                        for (i = 1; i < length; i++) {
                            JsonElement it = jsonArray.get(i);
                            compactArray.add(it.getAsJsonArray());
                        }
                        return compactArray;
                    }
                }
                throw sneakyThrow(new MalformedJsonException("First element expected to be a non-empty JsonArray"));
            }
        }

        throw sneakyThrow(new MalformedJsonException("Non-empty JsonArray expected"));
    }

    // MalformedJsonException is checked, so it is rethrown without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
