/*
 * Maps Designer to and from a flat JSON object with six string keys and one integer key, id. parse
 * positions on the object start, loops over its keys and lets parseField assign each known one;
 * serialize then writes them back in the same alphabetical key order.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Designer$$JsonObjectMapper extends JsonMapper<Designer> {
    @Override
    public Designer parse(JsonParser jsonParser) throws IOException {
        Designer instance = new Designer();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Designer instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Unknown keys are ignored, and a repeated key keeps its last value.
        if ("cover".equals(fieldName)) {
            instance.cover = jsonParser.getValueAsString(null);
        } else if ("description".equals(fieldName)) {
            instance.description = jsonParser.getValueAsString(null);
        } else if ("icon".equals(fieldName)) {
            instance.icon = jsonParser.getValueAsString(null);
        } else if ("id".equals(fieldName)) {
            // getValueAsInt gives 0 for null or non-numeric values; for example, "id": "abc"
            // parses to 0.
            instance.id = jsonParser.getValueAsInt();
        } else if ("key".equals(fieldName)) {
            instance.key = jsonParser.getValueAsString(null);
        } else if ("link".equals(fieldName)) {
            instance.link = jsonParser.getValueAsString(null);
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(Designer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.cover != null) {
            jsonGenerator.writeStringField("cover", object.cover);
        }
        if (object.description != null) {
            jsonGenerator.writeStringField("description", object.description);
        }
        if (object.icon != null) {
            jsonGenerator.writeStringField("icon", object.icon);
        }
        // id is written unconditionally, so an id of 0 appears as "id":0; string fields are
        // omitted when null, so parsing the output restores null for them.
        jsonGenerator.writeNumberField("id", object.id);
        if (object.key != null) {
            jsonGenerator.writeStringField("key", object.key);
        }
        if (object.link != null) {
            jsonGenerator.writeStringField("link", object.link);
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
