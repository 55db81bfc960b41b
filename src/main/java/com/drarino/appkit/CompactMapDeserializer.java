/*
 * Template for Gson deserializers of an object whose members share one field list. deserialize
 * gets an empty result from createCollection and turns the header array into a list of names. It
 * then calls deserializeItem once for each remaining member, passing that list, the member's key,
 * its value array, the result and the Gson context, and returns the filled collection.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.collections.CollectionsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CompactMapDeserializer<C extends Map, I> implements JsonDeserializer<C> {

    @Override
    public C deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final C result = createCollection();

        // "#header" lists the field names, every other entry is one item
        JsonElement header = json.getAsJsonObject().get("#header");
        // Without a "#header" member the untouched collection from createCollection is returned,
        // while a non-object input has already made getAsJsonObject throw.
        if (header != null) {
            JsonArray it = header.getAsJsonArray();
            if (it != null) {
                // JsonArray is Iterable but not a Collection, so this size hint falls back to 10;
                // it only sets the initial capacity.
                List<String> headerList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(it, 10));
                for (JsonElement item : it) {
                    headerList.add(item.getAsString());
                }
                Iterable<Map.Entry<String, JsonElement>> jsonIterable = json.getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> entry : jsonIterable) {
                    if ("#header".equals(entry.getKey())) {
                        continue;
                    }

                    try {
                        String keyName = entry.getKey();
                        JsonElement value = entry.getValue();
                        JsonArray items = value.getAsJsonArray();
                        deserializeItem(headerList, keyName, items, result, context);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        return result;
    }

    public abstract C createCollection();

    public abstract void deserializeItem(List<String> header, String key, JsonArray values, C collection, JsonDeserializationContext context);
}
