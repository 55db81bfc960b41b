package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EngineConfig$$JsonObjectMapper extends JsonMapper<EngineConfig> {
    private static final JsonMapper<EngineConfig.EngineInfo> ENGINECONFIG_ENGINEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(EngineConfig.EngineInfo.class);

    @Override
    public EngineConfig parse(JsonParser jsonParser) throws IOException {
        EngineConfig instance = new EngineConfig();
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
    public void parseField(EngineConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("default_engine_type".equals(fieldName)) {
            instance.defaultEngineType = jsonParser.getValueAsInt();
        } else if ("engine_infos".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<EngineConfig.EngineInfo> collection = new ArrayList<EngineConfig.EngineInfo>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(ENGINECONFIG_ENGINEINFO__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.engineInfos = collection;
            } else {
                instance.engineInfos = null;
            }
        }
    }

    @Override
    public void serialize(EngineConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("default_engine_type", object.defaultEngineType);
        List<EngineConfig.EngineInfo> engineInfosList = object.engineInfos;
        if (engineInfosList != null) {
            jsonGenerator.writeFieldName("engine_infos");
            jsonGenerator.writeStartArray();
            for (EngineConfig.EngineInfo element : engineInfosList) {
                if (element != null) {
                    ENGINECONFIG_ENGINEINFO__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
