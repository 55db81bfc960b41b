/*
 * Converts Background objects to and from JSON with a streaming Jackson parser and generator.
 * parse walks one JSON object field by field and hands each value to parseField, which fills the
 * matching Background field and ignores unknown names. serialize writes the same six keys back,
 * leaving out null strings and null boxed values but always writing resId and type.
 */
package com.bralerix.themecreator.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Background$$JsonObjectMapper extends JsonMapper<Background> {

    @Override
    public Background parse(JsonParser jsonParser) throws IOException {
        Background instance = new Background();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value other than an object, including JSON null, is skipped whole and yields null
        // rather than an empty Background.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the rest of a nested object or array that parseField did not read, such as an
            // unknown field holding an object, so the loop resumes at the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Background instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("background".equals(fieldName)) {
            instance.background = jsonParser.getValueAsString((String) null);
        } else if ("id".equals(fieldName)) {
            // A JSON null keeps id null, while a number such as 7 becomes 7; locked below follows
            // the same rule.
            instance.id = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getValueAsInt()) : null;
        } else if ("locked".equals(fieldName)) {
            instance.locked = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Boolean.valueOf(jsonParser.getValueAsBoolean()) : null;
        } else if ("resId".equals(fieldName)) {
            instance.resId = jsonParser.getValueAsInt();
        } else if ("thumbnail".equals(fieldName)) {
            instance.thumbnail = jsonParser.getValueAsString((String) null);
        } else if ("type".equals(fieldName)) {
            instance.type = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(Background object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.background != null) {
            jsonGenerator.writeStringField("background", object.background);
        }
        if (object.id != null) {
            jsonGenerator.writeNumberField("id", object.id.intValue());
        }
        if (object.locked != null) {
            jsonGenerator.writeBooleanField("locked", object.locked.booleanValue());
        }
        // resId and type are primitives, so they are written even when 0, and a key missing on
        // parse leaves them at 0.
        jsonGenerator.writeNumberField("resId", object.resId);
        if (object.thumbnail != null) {
            jsonGenerator.writeStringField("thumbnail", object.thumbnail);
        }
        jsonGenerator.writeNumberField("type", object.type);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
