/*
 * Gson serializer that turns an EventPools map into one JSON object keyed by each pool type's
 * getValue() string, and leaves the encoding of each pool to the context.
 */
package com.drarino.appkit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public final class EventPoolsSerializer implements JsonSerializer<EventPools> {

    @Override
    public JsonElement serialize(EventPools src,
                                 Type typeOfSrc,
                                 JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Only non-empty pools are written out
        for (Map.Entry<EventPools.Type, EventPool> entry : src.entrySet()) {
            EventPools.Type key = entry.getKey();
            EventPool value = entry.getValue();
            if (!value.isEmpty()) {
                // A pool holding events becomes one member under the type's getValue() text, and
                // its value is whatever the context produces for that pool.
                jsonObject.add(key.getValue(), context.serialize(value));
            }
        }

        // When every pool is empty the result is an empty object {}, not null.
        return jsonObject;
    }

}
