package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConfigDomainAd$$JsonObjectMapper extends JsonMapper<ConfigDomainAd> {
    private static final JsonMapper<ConfigDomainAd.Domain> CONFIGDOMAINAD_DOMAIN__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomainAd.Domain.class);

    @Override
    public ConfigDomainAd parse(JsonParser jsonParser) throws IOException {
        ConfigDomainAd instance = new ConfigDomainAd();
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
    public void parseField(ConfigDomainAd instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("domains_ads".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<ConfigDomainAd.Domain> collection = new ArrayList<ConfigDomainAd.Domain>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(CONFIGDOMAINAD_DOMAIN__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.domainsAds = collection;
            } else {
                instance.domainsAds = null;
            }
        }
    }

    @Override
    public void serialize(ConfigDomainAd object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<ConfigDomainAd.Domain> domainsAdsList = object.domainsAds;
        if (domainsAdsList != null) {
            jsonGenerator.writeFieldName("domains_ads");
            jsonGenerator.writeStartArray();
            for (ConfigDomainAd.Domain element : domainsAdsList) {
                if (element != null) {
                    CONFIGDOMAINAD_DOMAIN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
