/*
 * Converts TinkerPatch to and from a JSON object with two string keys, "check_value" and
 * "download_url", over a Jackson streaming parser; parse walks the object and hands each key to
 * parseField, and serialize writes only the fields that are set.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TinkerPatch$$JsonObjectMapper extends JsonMapper<TinkerPatch> {
    @Override
    public TinkerPatch parse(JsonParser jsonParser) throws IOException {
        TinkerPatch instance = new TinkerPatch();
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
    public void parseField(TinkerPatch instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("check_value".equals(fieldName)) {
            // A JSON null, object or array value gives null here.
            instance.checkValue = jsonParser.getValueAsString(null);
        } else if ("download_url".equals(fieldName)) {
            instance.downloadUrl = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(TinkerPatch object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null fields are left out rather than written as null, so parsing the output leaves them
        // unset.
        if (object.checkValue != null) {
            jsonGenerator.writeStringField("check_value", object.checkValue);
        }
        if (object.downloadUrl != null) {
            jsonGenerator.writeStringField("download_url", object.downloadUrl);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
