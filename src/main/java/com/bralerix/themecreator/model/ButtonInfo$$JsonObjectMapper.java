/*
 * Reads and writes ButtonInfo objects as JSON, using Jackson's streaming parser and generator
 * inside LoganSquare's JsonMapper. parse walks one JSON object token by token and hands each
 * key/value pair to parseField. parseField matches the snake_case key and stores the value as a
 * string on the matching field. serialize emits the same fourteen keys in a fixed order and skips
 * null fields. The parser must sit either on the object's opening brace or just before it.
 */
package com.bralerix.themecreator.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ButtonInfo$$JsonObjectMapper extends JsonMapper<ButtonInfo> {

    @Override
    public ButtonInfo parse(JsonParser jsonParser) throws IOException {
        ButtonInfo instance = new ButtonInfo();
        // A parser that has not started yet has no current token, so one step reaches the first
        // token; a parser already inside a stream keeps its position.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as a JSON null or an array, yields null.
        // skipChildren consumes an array or object value so the caller's parser stays aligned on
        // the next token.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads a field name, steps onto its value and lets parseField consume that
        // value.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // When the value is an object or array that parseField did not read (an unknown key,
            // or a known key holding a structure), skipChildren jumps past its closing token. The
            // next nextToken then lands on the following field name; for scalar values
            // skipChildren does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ButtonInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("download_url".equals(fieldName)) {
            instance.downloadUrl = jsonParser.getValueAsString((String) null);
        } else if ("function_key_normal".equals(fieldName)) {
            instance.functionKeyNormal = jsonParser.getValueAsString((String) null);
        } else if ("function_key_press".equals(fieldName)) {
            instance.functionKeyPress = jsonParser.getValueAsString((String) null);
        } else if ("gesture_line_color".equals(fieldName)) {
            instance.gestureLineColor = jsonParser.getValueAsString((String) null);
        } else if ("icon".equals(fieldName)) {
            instance.icon = jsonParser.getValueAsString((String) null);
        } else if ("icon_bg_color".equals(fieldName)) {
            instance.iconBackgroundColor = jsonParser.getValueAsString((String) null);
        } else if ("id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsString((String) null);
        } else if ("key_normal".equals(fieldName)) {
            instance.keyNormal = jsonParser.getValueAsString((String) null);
        } else if ("key_press".equals(fieldName)) {
            instance.keyPress = jsonParser.getValueAsString((String) null);
        } else if ("more_key_press".equals(fieldName)) {
            instance.moreKeyPress = jsonParser.getValueAsString((String) null);
        } else if ("more_keyboard_background".equals(fieldName)) {
            instance.moreKeyboardBackground = jsonParser.getValueAsString((String) null);
        } else if ("preview".equals(fieldName)) {
            instance.preview = jsonParser.getValueAsString((String) null);
        } else if ("space_key_normal".equals(fieldName)) {
            instance.spaceKeyNormal = jsonParser.getValueAsString((String) null);
        } else if ("space_key_press".equals(fieldName)) {
            instance.spaceKeyPress = jsonParser.getValueAsString((String) null);
        }
    }

    @Override
    public void serialize(ButtonInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null fields are left out rather than written as JSON null, so a round trip through parse
        // gives null for them again.
        if (object.downloadUrl != null) {
            jsonGenerator.writeStringField("download_url", object.downloadUrl);
        }

        if (object.functionKeyNormal != null) {
            jsonGenerator.writeStringField("function_key_normal", object.functionKeyNormal);
        }

        if (object.functionKeyPress != null) {
            jsonGenerator.writeStringField("function_key_press", object.functionKeyPress);
        }

        if (object.gestureLineColor != null) {
            jsonGenerator.writeStringField("gesture_line_color", object.gestureLineColor);
        }

        if (object.icon != null) {
            jsonGenerator.writeStringField("icon", object.icon);
        }

        if (object.iconBackgroundColor != null) {
            jsonGenerator.writeStringField("icon_bg_color", object.iconBackgroundColor);
        }

        if (object.id != null) {
            jsonGenerator.writeStringField("id", object.id);
        }

        if (object.keyNormal != null) {
            jsonGenerator.writeStringField("key_normal", object.keyNormal);
        }

        if (object.keyPress != null) {
            jsonGenerator.writeStringField("key_press", object.keyPress);
        }

        if (object.moreKeyPress != null) {
            jsonGenerator.writeStringField("more_key_press", object.moreKeyPress);
        }

        if (object.moreKeyboardBackground != null) {
            jsonGenerator.writeStringField("more_keyboard_background", object.moreKeyboardBackground);
        }

        if (object.preview != null) {
            jsonGenerator.writeStringField("preview", object.preview);
        }

        if (object.spaceKeyNormal != null) {
            jsonGenerator.writeStringField("space_key_normal", object.spaceKeyNormal);
        }

        if (object.spaceKeyPress != null) {
            jsonGenerator.writeStringField("space_key_press", object.spaceKeyPress);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
