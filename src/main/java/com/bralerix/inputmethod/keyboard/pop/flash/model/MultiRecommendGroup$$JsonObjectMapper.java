package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MultiRecommendGroup$$JsonObjectMapper extends JsonMapper<MultiRecommendGroup> {
    @Override
    public MultiRecommendGroup parse(JsonParser jsonParser) throws IOException {
        MultiRecommendGroup instance = new MultiRecommendGroup();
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
    public void parseField(MultiRecommendGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("tag".equals(fieldName)) {
            instance.tag = jsonParser.getValueAsString((String) null);
        } else if ("popupList".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<MultiRecommendPopup> list = new ArrayList<MultiRecommendPopup>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(LoganSquare.mapperFor(MultiRecommendPopup.class).parse(jsonParser));
                }
                instance.popupList = list;
            } else {
                instance.popupList = null;
            }
        } else if ("realPopDelay".equals(fieldName)) {
            instance.realPopDelay = jsonParser.getValueAsLong();
        } else if ("popupDuration".equals(fieldName)) {
            instance.popupDuration = jsonParser.getValueAsLong();
        } else if ("cacheDelay".equals(fieldName)) {
            instance.cacheDelay = jsonParser.getValueAsLong();
        }
    }

    @Override
    public void serialize(MultiRecommendGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.tag != null) {
            jsonGenerator.writeStringField("tag", object.tag);
        }
        if (object.popupList != null) {
            jsonGenerator.writeFieldName("popupList");
            jsonGenerator.writeStartArray();
            for (MultiRecommendPopup element : object.popupList) {
                if (element != null) {
                    LoganSquare.mapperFor(MultiRecommendPopup.class).serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        jsonGenerator.writeNumberField("realPopDelay", object.realPopDelay);
        jsonGenerator.writeNumberField("popupDuration", object.popupDuration);
        jsonGenerator.writeNumberField("cacheDelay", object.cacheDelay);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
