/*
 * Converts Game objects to and from JSON with a Jackson streaming parser and generator. parse
 * reads one object and sends each field to parseField, which matches exact, case-sensitive key
 * names and ignores all others. serialize writes string fields only when they are non-null, while
 * the numeric fields are always written.
 */
package com.bralerix.inputmethod.keyboard.gameH5;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Game$$JsonObjectMapper extends JsonMapper<Game> {
    @Override
    public Game parse(JsonParser jsonParser) throws IOException {
        Game instance = new Game();
        // A parser that has not been advanced has no current token yet, so it is first moved onto
        // the opening token.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, including JSON null, is skipped and produces null rather
        // than a Game with default values.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the key to its value before dispatch. skipChildren then passes over any
            // object or array value that parseField did not consume, and does nothing for scalars.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Game instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("animateIcon".equals(fieldName)) {
            // getValueAsString with a null default gives null for JSON null or a structured value.
            // Numbers and booleans come back as their text.
            instance.setAnimateIcon(jsonParser.getValueAsString((String) null));
        } else if ("createTime".equals(fieldName)) {
            // getValueAsLong and getValueAsInt give 0 when the value is null or cannot be
            // converted; numeric strings such as "12" are parsed.
            instance.setCreateTime(jsonParser.getValueAsLong());
        } else if ("type".equals(fieldName)) {
            instance.setType(jsonParser.getValueAsInt());
        } else if ("icon".equals(fieldName)) {
            instance.setIcon(jsonParser.getValueAsString((String) null));
        } else if ("zipEntry".equals(fieldName)) {
            instance.setZipEntry(jsonParser.getValueAsString((String) null));
        } else if ("name".equals(fieldName)) {
            instance.setName(jsonParser.getValueAsString((String) null));
        } else if ("nativeAdId".equals(fieldName)) {
            instance.setNativeAdId(jsonParser.getValueAsString((String) null));
        } else if ("rewardedVideoId".equals(fieldName)) {
            instance.setRewardedVideoId(jsonParser.getValueAsString((String) null));
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jsonParser.getValueAsString((String) null));
        } else if ("useZip".equals(fieldName)) {
            instance.setUseZip(jsonParser.getValueAsInt());
        } else if ("zipMd5".equals(fieldName)) {
            instance.setZipMd5(jsonParser.getValueAsString((String) null));
        } else if ("zipUrl".equals(fieldName)) {
            instance.setZipUrl(jsonParser.getValueAsString((String) null));
        }
    }

    @Override
    public void serialize(Game object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null strings leave their key out of the output, so parsing the output back leaves those
        // fields null again.
        if (object.getAnimateIcon() != null) {
            jsonGenerator.writeStringField("animateIcon", object.getAnimateIcon());
        }
        // createTime, type and useZip are primitives and are always written; a value that was
        // never set goes out as 0.
        jsonGenerator.writeNumberField("createTime", object.getCreateTime());
        jsonGenerator.writeNumberField("type", object.getType());
        if (object.getIcon() != null) {
            jsonGenerator.writeStringField("icon", object.getIcon());
        }
        if (object.getZipEntry() != null) {
            jsonGenerator.writeStringField("zipEntry", object.getZipEntry());
        }
        if (object.getName() != null) {
            jsonGenerator.writeStringField("name", object.getName());
        }
        if (object.getNativeAdId() != null) {
            jsonGenerator.writeStringField("nativeAdId", object.getNativeAdId());
        }
        if (object.getRewardedVideoId() != null) {
            jsonGenerator.writeStringField("rewardedVideoId", object.getRewardedVideoId());
        }
        if (object.getUrl() != null) {
            jsonGenerator.writeStringField("url", object.getUrl());
        }
        jsonGenerator.writeNumberField("useZip", object.getUseZip());
        if (object.getZipMd5() != null) {
            jsonGenerator.writeStringField("zipMd5", object.getZipMd5());
        }
        if (object.getZipUrl() != null) {
            jsonGenerator.writeStringField("zipUrl", object.getZipUrl());
        }
        // With writeStartAndEnd false, only the fields are written, which lets a caller place them
        // inside an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
