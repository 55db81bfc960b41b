package com.bralerix.keyboardtheme.installedapk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes the three fields by their Java names.
 */
public final class InstalledThemeConfig$$JsonObjectMapper extends JsonMapper<InstalledThemeConfig> {

    @Override
    public InstalledThemeConfig parse(JsonParser jsonParser) throws IOException {
        InstalledThemeConfig instance = new InstalledThemeConfig();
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
    public void parseField(InstalledThemeConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("isDefault".equals(fieldName)) {
            instance.isDefault = jsonParser.getValueAsBoolean();
        } else if ("packageName".equals(fieldName)) {
            instance.packageName = jsonParser.getValueAsString((String) null);
        } else if ("themeId".equals(fieldName)) {
            instance.themeId = jsonParser.getValueAsString((String) null);
        }
    }

    @Override
    public void serialize(InstalledThemeConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeBooleanField("isDefault", object.isDefault);
        if (object.packageName != null) {
            jsonGenerator.writeStringField("packageName", object.packageName);
        }
        if (object.themeId != null) {
            jsonGenerator.writeStringField("themeId", object.themeId);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
