/*
 * Reads and writes the JSON form of the style config list: an object whose
 * "emoji_app_style_config" field holds an array of per-app entries. parse walks the object's
 * fields and hands each value to parseField, which fills only that field and passes each array
 * element to the shared element mapper; serialize writes the same shape back.
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.inputmethod.keyboard.ui.module.EmojiAppStyleManager.EmojiAppStyleConfigs;
import com.bralerix.model.app.ConfigSticker2.EmojiAppStyleConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EmojiAppStyleManager$EmojiAppStyleConfigs$$JsonObjectMapper extends JsonMapper<EmojiAppStyleConfigs> {
    /**
     * Looked up once when the class loads and reused for every array element, both when parsing
     * and when serializing.
     */
    private static final JsonMapper<EmojiAppStyleConfig> COM_QISI_MODEL_APP_CONFIGSTICKER2_EMOJIAPPSTYLECONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiAppStyleConfig.class);

    @Override
    public EmojiAppStyleConfigs parse(JsonParser jsonParser) throws IOException {
        EmojiAppStyleConfigs instance = new EmojiAppStyleConfigs();
        // A fresh parser has no current token yet, so it is advanced once; a parser already
        // positioned on the object is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            // A non-object value, such as an array or a string, is skipped whole and yields null
            // rather than an empty instance.
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips whatever part of the value parseField left unread, so an unknown field holding
            // an object or array does not derail the loop.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(EmojiAppStyleConfigs instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("emoji_app_style_config".equals(fieldName)) {
            List<EmojiAppStyleConfig> list;
            // Any non-array value, including JSON null, leaves apps null instead of an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(COM_QISI_MODEL_APP_CONFIGSTICKER2_EMOJIAPPSTYLECONFIG__JSONOBJECTMAPPER.parse(jsonParser));
                }
            } else {
                list = null;
            }
            instance.apps = list;
        }
    }

    @Override
    public void serialize(EmojiAppStyleConfigs object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        List<EmojiAppStyleConfig> list = object.apps;
        // A null list omits the field entirely, which parse reads back as null. Null elements are
        // dropped, so a list of three with one null writes an array of two.
        if (list != null) {
            generator.writeFieldName("emoji_app_style_config");
            generator.writeStartArray();
            for (EmojiAppStyleConfig element : list) {
                if (element != null) {
                    COM_QISI_MODEL_APP_CONFIGSTICKER2_EMOJIAPPSTYLECONFIG__JSONOBJECTMAPPER.serialize(element, generator, true);
                }
            }
            generator.writeEndArray();
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
