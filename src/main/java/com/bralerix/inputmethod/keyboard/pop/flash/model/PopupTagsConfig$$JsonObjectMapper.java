package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PopupTagsConfig$$JsonObjectMapper extends JsonMapper<PopupTagsConfig> {
    @Override
    public PopupTagsConfig parse(JsonParser jsonParser) throws IOException {
        PopupTagsConfig instance = new PopupTagsConfig();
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
    public void parseField(PopupTagsConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("tags".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<String> list = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jsonParser.getValueAsString((String) null));
                }
                instance.tags = list.toArray(new String[list.size()]);
            } else {
                instance.tags = null;
            }
        } else if ("delayWhenTyping".equals(fieldName)) {
            instance.delayWhenTyping = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(PopupTagsConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.tags != null) {
            jsonGenerator.writeFieldName("tags");
            jsonGenerator.writeStartArray();
            for (String element : object.tags) {
                if (element != null) {
                    jsonGenerator.writeString(element);
                }
            }
            jsonGenerator.writeEndArray();
        }
        jsonGenerator.writeNumberField("delayWhenTyping", object.delayWhenTyping);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
