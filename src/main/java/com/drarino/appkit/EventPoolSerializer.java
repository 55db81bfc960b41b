package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Serialize each EventPool as a JSON array whose first element is an array of the header
 * strings of the pool's first event, followed by one array per event holding that event's
 * flattened values for those headers, in the same order.
 */
public final class EventPoolSerializer implements JsonSerializer<EventPool> {

  private JsonArray toJsonArray(List<String> values) {
    JsonArray jsonArray = new JsonArray();
    for (String value : values) {
      jsonArray.add(value);
    }
    return jsonArray;
  }

  /**
   * Returns null when serializing or flattening throws, and the caller then drops that event.
   */
  private JsonObject serializeEvent(NestedEvent event, JsonSerializationContext ctx) {
    JsonObject serialized = null;
    try {
      JsonObject jsonObject = ctx.serialize(event).getAsJsonObject();
      JsonObject flattened = HelpersKt.flattenNestedJson(jsonObject);
      serialized = flattened;
    } catch (Throwable t) {
      // Events that cannot be serialized are skipped.
    }
    return serialized;
  }

  @Override public JsonElement serialize(EventPool src, Type typeOfSrc, JsonSerializationContext ctx) {
    JsonArray jsonArray = new JsonArray();

    // An empty pool serializes as [].
    if (!src.isEmpty()) {
      // Headers come from the first event only, and the header row is written even if no event
      // serializes. With headers ["a","b"] and a flattened event {"a":1,"c":2}, the row is
      // [1,null] because Gson stores a missing value as JsonNull.
      JsonArray headers = toJsonArray(src.get(0).getHeaders());
      jsonArray.add(headers);

      EventPool eventPool = src;
      for (NestedEvent event : eventPool) {
        JsonObject jsonObject = serializeEvent(event, ctx);
        if (jsonObject != null) {
          JsonArray values = new JsonArray();
          for (JsonElement header : headers) {
            String key = header.getAsString();
            if (key != null) {
              JsonElement value = jsonObject.get(key);
              values.add(value);
            }
          }
          // Values follow header order, so each row lines up with the header row.
          jsonArray.add(values);
        }
      }
    }

    return jsonArray;
  }
}
