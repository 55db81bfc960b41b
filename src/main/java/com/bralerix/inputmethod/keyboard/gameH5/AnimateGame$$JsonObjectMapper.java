package com.bralerix.inputmethod.keyboard.gameH5;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AnimateGame$$JsonObjectMapper extends JsonMapper<AnimateGame> {
    @Override
    public AnimateGame parse(JsonParser jsonParser) throws IOException {
        AnimateGame instance = new AnimateGame();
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
    public void parseField(AnimateGame instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString((String) null);
        } else if ("animateCount".equals(fieldName)) {
            instance.animateCount = jsonParser.getValueAsInt();
        } else if ("animateIcon".equals(fieldName)) {
            instance.animateIcon = jsonParser.getValueAsString((String) null);
        }
    }

    @Override
    public void serialize(AnimateGame object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        jsonGenerator.writeNumberField("animateCount", object.animateCount);
        if (object.animateIcon != null) {
            jsonGenerator.writeStringField("animateIcon", object.animateIcon);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
