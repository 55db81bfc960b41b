package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MultiRecommendPopupSticker$$JsonObjectMapper extends JsonMapper<MultiRecommendPopupSticker> {
    @Override
    public MultiRecommendPopupSticker parse(JsonParser jsonParser) throws IOException {
        MultiRecommendPopupSticker instance = new MultiRecommendPopupSticker();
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
    public void parseField(MultiRecommendPopupSticker instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("key".equals(fieldName)) {
            instance.key = jsonParser.getValueAsString((String) null);
        } else if ("packageId".equals(fieldName)) {
            instance.packageId = jsonParser.getValueAsString((String) null);
        } else if ("iconUrl".equals(fieldName)) {
            instance.iconUrl = jsonParser.getValueAsString((String) null);
        } else if ("sourceText".equals(fieldName)) {
            instance.sourceText = jsonParser.getValueAsString((String) null);
        } else if ("image".equals(fieldName)) {
            instance.image = LoganSquare.mapperFor(MultiRecommendPopupSticker.KikaImage.class).parse(jsonParser);
        }
    }

    @Override
    public void serialize(MultiRecommendPopupSticker object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.key != null) {
            jsonGenerator.writeStringField("key", object.key);
        }
        if (object.packageId != null) {
            jsonGenerator.writeStringField("packageId", object.packageId);
        }
        if (object.iconUrl != null) {
            jsonGenerator.writeStringField("iconUrl", object.iconUrl);
        }
        if (object.sourceText != null) {
            jsonGenerator.writeStringField("sourceText", object.sourceText);
        }
        if (object.image != null) {
            jsonGenerator.writeFieldName("image");
            LoganSquare.mapperFor(MultiRecommendPopupSticker.KikaImage.class).serialize(object.image, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
