package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MultiRecommendPopupSticker$KikaImage$$JsonObjectMapper extends JsonMapper<MultiRecommendPopupSticker.KikaImage> {
    @Override
    public MultiRecommendPopupSticker.KikaImage parse(JsonParser jsonParser) throws IOException {
        MultiRecommendPopupSticker.KikaImage instance = new MultiRecommendPopupSticker.KikaImage();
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
    public void parseField(MultiRecommendPopupSticker.KikaImage instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("url".equals(fieldName)) {
            instance.url = jsonParser.getValueAsString((String) null);
        } else if ("width".equals(fieldName)) {
            instance.width = jsonParser.getValueAsInt();
        } else if ("height".equals(fieldName)) {
            instance.height = jsonParser.getValueAsInt();
        } else if ("size".equals(fieldName)) {
            instance.size = jsonParser.getValueAsLong();
        }
    }

    @Override
    public void serialize(MultiRecommendPopupSticker.KikaImage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.url != null) {
            jsonGenerator.writeStringField("url", object.url);
        }
        jsonGenerator.writeNumberField("width", object.width);
        jsonGenerator.writeNumberField("height", object.height);
        jsonGenerator.writeNumberField("size", object.size);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
