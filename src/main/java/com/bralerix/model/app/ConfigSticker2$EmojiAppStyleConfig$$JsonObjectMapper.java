/*
 * Maps ConfigSticker2.EmojiAppStyleConfig to and from a JSON object with the keys "app_name",
 * "download_url" and "version", using the same parse-then-parseField walk as the other mappers.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigSticker2$EmojiAppStyleConfig$$JsonObjectMapper extends JsonMapper<ConfigSticker2.EmojiAppStyleConfig> {
    @Override
    public ConfigSticker2.EmojiAppStyleConfig parse(JsonParser jsonParser) throws IOException {
        // A non-object value yields null instead of an empty instance; keys not handled in
        // parseField are skipped along with their nested content.
        ConfigSticker2.EmojiAppStyleConfig instance = new ConfigSticker2.EmojiAppStyleConfig();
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
    public void parseField(ConfigSticker2.EmojiAppStyleConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("app_name".equals(fieldName)) {
            instance.appName = jsonParser.getValueAsString(null);
        } else if ("download_url".equals(fieldName)) {
            // The JSON key "download_url" fills the field named url, so renaming either side
            // breaks the mapping.
            instance.url = jsonParser.getValueAsString(null);
        } else if ("version".equals(fieldName)) {
            // A missing version stays at the int default 0, and a null or non-numeric value also
            // gives 0.
            instance.version = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(ConfigSticker2.EmojiAppStyleConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.appName != null) {
            jsonGenerator.writeStringField("app_name", object.appName);
        }
        if (object.url != null) {
            jsonGenerator.writeStringField("download_url", object.url);
        }
        // version is always written, even when it is 0, while the string keys are omitted when
        // null.
        jsonGenerator.writeNumberField("version", object.version);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
