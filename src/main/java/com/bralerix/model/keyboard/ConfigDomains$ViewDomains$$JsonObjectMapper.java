package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConfigDomains$ViewDomains$$JsonObjectMapper extends JsonMapper<ConfigDomains.ViewDomains> {
    private static final JsonMapper<ConfigDomains.Domain> CONFIGDOMAINS_DOMAIN__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomains.Domain.class);

    @Override
    public ConfigDomains.ViewDomains parse(JsonParser jsonParser) throws IOException {
        ConfigDomains.ViewDomains instance = new ConfigDomains.ViewDomains();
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
    public void parseField(ConfigDomains.ViewDomains instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("domains".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<ConfigDomains.Domain> collection = new ArrayList<ConfigDomains.Domain>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(CONFIGDOMAINS_DOMAIN__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.domains = collection;
            } else {
                instance.domains = null;
            }
        } else if ("position".equals(fieldName)) {
            instance.position = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(ConfigDomains.ViewDomains object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<ConfigDomains.Domain> domainsList = object.domains;
        if (domainsList != null) {
            jsonGenerator.writeFieldName("domains");
            jsonGenerator.writeStartArray();
            for (ConfigDomains.Domain element : domainsList) {
                if (element != null) {
                    CONFIGDOMAINS_DOMAIN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        jsonGenerator.writeNumberField("position", object.position);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
