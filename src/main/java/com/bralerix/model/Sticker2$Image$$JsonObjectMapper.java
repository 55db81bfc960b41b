package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Sticker2$Image$$JsonObjectMapper extends JsonMapper<Sticker2.Image> {
    @Override
    public Sticker2.Image parse(JsonParser jsonParser) throws IOException {
        Sticker2.Image instance = new Sticker2.Image();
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
    public void parseField(Sticker2.Image instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("height".equals(fieldName)) {
            instance.height = jsonParser.getValueAsInt();
        } else if ("url".equals(fieldName)) {
            instance.url = jsonParser.getValueAsString(null);
        } else if ("width".equals(fieldName)) {
            instance.width = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(Sticker2.Image object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("height", object.height);
        if (object.url != null) {
            jsonGenerator.writeStringField("url", object.url);
        }
        jsonGenerator.writeNumberField("width", object.width);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
