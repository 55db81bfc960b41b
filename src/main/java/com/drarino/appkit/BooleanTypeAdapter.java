/*
 * Gson adapter that writes Booleans as JSON booleans and reads them leniently from booleans,
 * strings or numbers.
 */
package com.drarino.appkit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class BooleanTypeAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

  public JsonElement serializeBoolean(Boolean value, Type type, JsonSerializationContext jsonSerializationContext) {
    // Wraps the Boolean as a JSON primitive with no conversion.
    return new JsonPrimitive(value);
  }

  // Accepts a JSON boolean, the strings "true"/"1" or the number 1 as true
  public Boolean deserializeBoolean(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
    // Each reading is tried on its own and any failure is swallowed, leaving its default. JSON
    // null or an array therefore ends as false instead of throwing.
    boolean value = false;
    try { value = jsonElement.getAsBoolean(); } catch (Throwable t) {};
    String stringValue = "false";
    try { stringValue = jsonElement.getAsString(); } catch (Throwable t) {};
    int intValue = 0;
    try { intValue = jsonElement.getAsInt(); } catch (Throwable t) {};
    // Example: the string "TRUE" fails getAsInt, keeping 0, but its lowercased text matches
    // "true", so the result is true. The JSON number 1 passes through the int check.
    return value || stringValue.toLowerCase().equals("true") || stringValue.toLowerCase().equals("1") || intValue == 1;
  }

  @Override public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
    return deserializeBoolean(jsonElement, type, jsonDeserializationContext);
  }

  @Override public JsonElement serialize(Boolean value, Type type, JsonSerializationContext jsonSerializationContext) {
    return serializeBoolean(value, type, jsonSerializationContext);
  }
}
