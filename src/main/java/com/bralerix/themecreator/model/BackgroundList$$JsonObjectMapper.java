/*
 * Maps the generic BackgroundList to and from JSON for a given item type. The constructor
 * registers this mapper and resolves the item mapper through a shared map. parse consumes one JSON
 * object, but parseField handles no field names, so every value is skipped and the result has
 * backgroundList null; serialize writes at most an empty object.
 */
package com.bralerix.themecreator.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BackgroundList$$JsonObjectMapper<T> extends JsonMapper<BackgroundList<T>> {
    private final JsonMapper<T> itemMapper;

    public BackgroundList$$JsonObjectMapper(ParameterizedType type, ParameterizedType type2, SimpleArrayMap<ParameterizedType, JsonMapper> simpleArrayMap) {
        // Registering this instance before the item mapper is looked up lets a lookup through the
        // same map that reaches this parameterized type find this mapper instead of starting a new
        // one.
        simpleArrayMap.put(type, this);
        itemMapper = LoganSquare.mapperFor(type2, simpleArrayMap);
    }

    @Override
    public BackgroundList<T> parse(JsonParser jsonParser) throws IOException {
        BackgroundList<T> instance = new BackgroundList<>();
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
    public void parseField(BackgroundList<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    }

    @Override
    public void serialize(BackgroundList<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
