package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigDomainAd$Domain$$JsonObjectMapper extends JsonMapper<ConfigDomainAd.Domain> {
    @Override
    public ConfigDomainAd.Domain parse(JsonParser jsonParser) throws IOException {
        ConfigDomainAd.Domain instance = new ConfigDomainAd.Domain();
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
    public void parseField(ConfigDomainAd.Domain instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("domain_ad_url".equals(fieldName)) {
            instance.domainAdUrl = jsonParser.getValueAsString(null);
        } else if ("domain_url".equals(fieldName)) {
            instance.domainUrl = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ConfigDomainAd.Domain object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.domainAdUrl != null) {
            jsonGenerator.writeStringField("domain_ad_url", object.domainAdUrl);
        }
        if (object.domainUrl != null) {
            jsonGenerator.writeStringField("domain_url", object.domainUrl);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
