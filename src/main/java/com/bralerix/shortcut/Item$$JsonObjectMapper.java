/*
 * Converts Item objects to and from JSON using Jackson's streaming parser and generator, as a
 * LogaSquare-style mapper. parse walks the fields of one object and passes each value to
 * parseField, which maps the JSON keys onto the Item fields, renaming download_url, img, pkg_name
 * and preview. serialize writes the non-null fields back under the same keys, so a round trip
 * keeps all eight fields.
 */
package com.bralerix.shortcut;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Item$$JsonObjectMapper extends JsonMapper<Item> {
    /**
     * Returns null, not an Item, when the current value is not a JSON object; unknown keys are
     * ignored.
     */
    @Override
    public Item parse(JsonParser jsonParser) throws IOException {
        Item instance = new Item();
        // A fresh parser has not read any token yet, so it is advanced to the first one.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value, such as an array or null, is skipped as a whole so that the parser
        // stays aligned for the caller.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name to its value before parseField reads it.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Steps over any nested object or array that parseField did not consume, so the loop
            // stays at this object's level and meets its END_OBJECT.
            jsonParser.skipChildren();
        }
        return instance;
    }

    /**
     * getValueAsString(null) returns JSON text, turns numbers and booleans into text, and returns
     * null for JSON null, objects and arrays.
     */
    @Override
    public void parseField(Item instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("description".equals(fieldName)) {
            instance.description = jsonParser.getValueAsString((String) null);
        } else if ("download_url".equals(fieldName)) {
            instance.downloadUrl = jsonParser.getValueAsString((String) null);
        } else if ("img".equals(fieldName)) {
            instance.image = jsonParser.getValueAsString((String) null);
        } else if ("key".equals(fieldName)) {
            instance.key = jsonParser.getValueAsString((String) null);
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString((String) null);
        } else if ("pkg_name".equals(fieldName)) {
            instance.packageName = jsonParser.getValueAsString((String) null);
        } else if ("preview".equals(fieldName)) {
            instance.previewUrl = jsonParser.getValueAsString((String) null);
        } else if ("url".equals(fieldName)) {
            instance.url = jsonParser.getValueAsString((String) null);
        }
    }

    /**
     * When writeStartAndEnd is false, only the fields are written, into an object the caller has
     * already opened.
     */
    @Override
    public void serialize(Item object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        // Null fields are left out rather than written as JSON null; parse leaves absent keys
        // null, so the result is the same.
        if (object.description != null) {
            generator.writeStringField("description", object.description);
        }
        if (object.downloadUrl != null) {
            generator.writeStringField("download_url", object.downloadUrl);
        }
        if (object.image != null) {
            generator.writeStringField("img", object.image);
        }
        if (object.key != null) {
            generator.writeStringField("key", object.key);
        }
        if (object.name != null) {
            generator.writeStringField("name", object.name);
        }
        if (object.packageName != null) {
            generator.writeStringField("pkg_name", object.packageName);
        }
        if (object.previewUrl != null) {
            generator.writeStringField("preview", object.previewUrl);
        }
        if (object.url != null) {
            generator.writeStringField("url", object.url);
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
