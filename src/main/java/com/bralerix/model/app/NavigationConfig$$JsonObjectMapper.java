package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NavigationConfig$$JsonObjectMapper extends JsonMapper<NavigationConfig> {
    @Override
    public NavigationConfig parse(JsonParser jsonParser) throws IOException {
        NavigationConfig instance = new NavigationConfig();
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
    public void parseField(NavigationConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("local_weight_base_offset".equals(fieldName)) {
            instance.localWeightBaseOffset = jsonParser.getValueAsInt();
        } else if ("max_size".equals(fieldName)) {
            instance.maxSize = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(NavigationConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("local_weight_base_offset", object.localWeightBaseOffset);
        jsonGenerator.writeNumberField("max_size", object.maxSize);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
