/*
 * Maps ConfigSticker2.ApplicationInfo to and from a flat JSON object with one string key and three
 * integer keys; parse walks the object and passes each key to parseField, and serialize writes the
 * fields back.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigSticker2$ApplicationInfo$$JsonObjectMapper extends JsonMapper<ConfigSticker2.ApplicationInfo> {
    @Override
    public ConfigSticker2.ApplicationInfo parse(JsonParser jsonParser) throws IOException {
        // The new instance starts with the class defaults (min_version 0, bottom_margin 64,
        // right_margin 16), and any key absent from the JSON keeps its default.
        ConfigSticker2.ApplicationInfo instance = new ConfigSticker2.ApplicationInfo();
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
    public void parseField(ConfigSticker2.ApplicationInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("bottom_margin".equals(fieldName)) {
            // getValueAsInt returns 0 when the value is null or not convertible, so
            // "bottom_margin": null gives 0, not the default 64.
            instance.bottomMargin = jsonParser.getValueAsInt();
        } else if ("min_version".equals(fieldName)) {
            instance.minVersion = jsonParser.getValueAsInt();
        } else if ("package_name".equals(fieldName)) {
            instance.packageName = jsonParser.getValueAsString(null);
        } else if ("right_margin".equals(fieldName)) {
            instance.rightMargin = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(ConfigSticker2.ApplicationInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // The three integers are written unconditionally, even when they still hold defaults,
        // while package_name is left out when null, so parsing the output restores the same
        // values.
        jsonGenerator.writeNumberField("bottom_margin", object.bottomMargin);
        jsonGenerator.writeNumberField("min_version", object.minVersion);
        if (object.packageName != null) {
            jsonGenerator.writeStringField("package_name", object.packageName);
        }
        jsonGenerator.writeNumberField("right_margin", object.rightMargin);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
