package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker2$$JsonObjectMapper extends JsonMapper<Sticker2> {
    private static final JsonMapper<Sticker2.Image> STICKER2_IMAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.Image.class);

    @Override
    public Sticker2 parse(JsonParser jsonParser) throws IOException {
        Sticker2 instance = new Sticker2();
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
    public void parseField(Sticker2 instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("image".equals(fieldName)) {
            instance.image = STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("key".equals(fieldName)) {
            instance.key = jsonParser.getValueAsString(null);
        } else if ("mp4".equals(fieldName)) {
            instance.mp4 = STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        } else if ("preview".equals(fieldName)) {
            instance.preview = STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("source".equals(fieldName)) {
            instance.source = jsonParser.getValueAsString(null);
        } else if ("tags".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> collection = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(jsonParser.getValueAsString(null));
                }
                instance.tags = collection;
            } else {
                instance.tags = null;
            }
        } else if ("type".equals(fieldName)) {
            instance.type = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(Sticker2 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.image != null) {
            jsonGenerator.writeFieldName("image");
            STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.image, jsonGenerator, true);
        }
        if (object.key != null) {
            jsonGenerator.writeStringField("key", object.key);
        }
        if (object.mp4 != null) {
            jsonGenerator.writeFieldName("mp4");
            STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.mp4, jsonGenerator, true);
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (object.preview != null) {
            jsonGenerator.writeFieldName("preview");
            STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.preview, jsonGenerator, true);
        }
        if (object.source != null) {
            jsonGenerator.writeStringField("source", object.source);
        }
        List<String> tagsList = object.tags;
        if (tagsList != null) {
            jsonGenerator.writeFieldName("tags");
            jsonGenerator.writeStartArray();
            for (String element : tagsList) {
                if (element != null) {
                    jsonGenerator.writeString(element);
                }
            }
            jsonGenerator.writeEndArray();
        }
        jsonGenerator.writeNumberField("type", object.type);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
