package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class EngineConfig$EngineInfo$$JsonObjectMapper extends JsonMapper<EngineConfig.EngineInfo> {
    @Override
    public EngineConfig.EngineInfo parse(JsonParser jsonParser) throws IOException {
        EngineConfig.EngineInfo instance = new EngineConfig.EngineInfo();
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
    public void parseField(EngineConfig.EngineInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("engine_type".equals(fieldName)) {
            instance.engineType = jsonParser.getValueAsInt();
        } else if ("engine_version".equals(fieldName)) {
            instance.engineVersion = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(EngineConfig.EngineInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("engine_type", object.engineType);
        jsonGenerator.writeNumberField("engine_version", object.engineVersion);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
