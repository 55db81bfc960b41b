/*
 * Maps TinkerPatchInfo to a JSON object whose single key "tinker_patch" holds a nested
 * TinkerPatch, delegating both directions to the TinkerPatch mapper.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TinkerPatchInfo$$JsonObjectMapper extends JsonMapper<TinkerPatchInfo> {
    /**
     * Looked up once when the class is initialised and shared by every parse and serialize call.
     */
    private static final JsonMapper<TinkerPatch> COM_QISI_MODEL_TINKERPATCH__JSONOBJECTMAPPER = LoganSquare.mapperFor(TinkerPatch.class);

    @Override
    public TinkerPatchInfo parse(JsonParser jsonParser) throws IOException {
        TinkerPatchInfo instance = new TinkerPatchInfo();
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
    public void parseField(TinkerPatchInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("tinker_patch".equals(fieldName)) {
            // The parser sits on the value's first token, so the nested mapper starts at
            // START_OBJECT and returns on the matching END_OBJECT; a null or non-object value
            // makes it return null.
            instance.patch = COM_QISI_MODEL_TINKERPATCH__JSONOBJECTMAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(TinkerPatchInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // The field name is written first and the nested mapper emits its own braces, producing
        // "tinker_patch":{...}; a null patch is omitted.
        if (object.patch != null) {
            jsonGenerator.writeFieldName("tinker_patch");
            COM_QISI_MODEL_TINKERPATCH__JSONOBJECTMAPPER.serialize(object.patch, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
