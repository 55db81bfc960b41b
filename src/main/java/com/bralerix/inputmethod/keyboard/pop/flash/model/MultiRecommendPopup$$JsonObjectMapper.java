package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MultiRecommendPopup$$JsonObjectMapper extends JsonMapper<MultiRecommendPopup> {
    @Override
    public MultiRecommendPopup parse(JsonParser jsonParser) throws IOException {
        MultiRecommendPopup instance = new MultiRecommendPopup();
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
    public void parseField(MultiRecommendPopup instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("type".equals(fieldName)) {
            instance.type = jsonParser.getValueAsString((String) null);
        } else if ("sticker".equals(fieldName)) {
            instance.sticker = LoganSquare.mapperFor(MultiRecommendPopupSticker.class).parse(jsonParser);
        }
    }

    @Override
    public void serialize(MultiRecommendPopup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.type != null) {
            jsonGenerator.writeStringField("type", object.type);
        }
        if (object.sticker != null) {
            jsonGenerator.writeFieldName("sticker");
            LoganSquare.mapperFor(MultiRecommendPopupSticker.class).serialize(object.sticker, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
