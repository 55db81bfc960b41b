package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigDomains$$JsonObjectMapper extends JsonMapper<ConfigDomains> {
    private static final JsonMapper<ConfigDomains.ViewDomains> CONFIGDOMAINS_VIEWDOMAINS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomains.ViewDomains.class);

    @Override
    public ConfigDomains parse(JsonParser jsonParser) throws IOException {
        ConfigDomains instance = new ConfigDomains();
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
    public void parseField(ConfigDomains instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("default_view_domains".equals(fieldName)) {
            instance.defaultViewDomains = CONFIGDOMAINS_VIEWDOMAINS__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("match_view_domains".equals(fieldName)) {
            instance.matchViewDomains = CONFIGDOMAINS_VIEWDOMAINS__JSONOBJECTMAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(ConfigDomains object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.defaultViewDomains != null) {
            jsonGenerator.writeFieldName("default_view_domains");
            CONFIGDOMAINS_VIEWDOMAINS__JSONOBJECTMAPPER.serialize(object.defaultViewDomains, jsonGenerator, true);
        }
        if (object.matchViewDomains != null) {
            jsonGenerator.writeFieldName("match_view_domains");
            CONFIGDOMAINS_VIEWDOMAINS__JSONOBJECTMAPPER.serialize(object.matchViewDomains, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
