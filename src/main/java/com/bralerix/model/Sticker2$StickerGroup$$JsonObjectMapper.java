package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bralerix.model.app.Designer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker2$StickerGroup$$JsonObjectMapper extends JsonMapper<Sticker2.StickerGroup> {
    private static final JsonMapper<Designer> DESIGNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Designer.class);
    private static final JsonMapper<Sticker2> STICKER2__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.class);

    @Override
    public Sticker2.StickerGroup parse(JsonParser jsonParser) throws IOException {
        Sticker2.StickerGroup instance = new Sticker2.StickerGroup();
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
    public void parseField(Sticker2.StickerGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("author".equals(fieldName)) {
            instance.author = DESIGNER__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("column_count".equals(fieldName)) {
            instance.columnCount = jsonParser.getValueAsString(null);
        } else if ("description".equals(fieldName)) {
            instance.description = jsonParser.getValueAsString(null);
        } else if ("icon".equals(fieldName)) {
            instance.icon = jsonParser.getValueAsString(null);
        } else if ("icon_big".equals(fieldName)) {
            instance.iconBig = jsonParser.getValueAsString(null);
        } else if ("key".equals(fieldName)) {
            instance.key = jsonParser.getValueAsString(null);
        } else if ("locked".equals(fieldName)) {
            instance.locked = jsonParser.getValueAsBoolean();
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        } else if ("package_name".equals(fieldName)) {
            instance.packageName = jsonParser.getValueAsString(null);
        } else if ("stickers".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Sticker2> collection = new ArrayList<Sticker2>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(STICKER2__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.stickers = collection;
            } else {
                instance.stickers = null;
            }
        }
    }

    @Override
    public void serialize(Sticker2.StickerGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.author != null) {
            jsonGenerator.writeFieldName("author");
            DESIGNER__JSONOBJECTMAPPER.serialize(object.author, jsonGenerator, true);
        }
        if (object.columnCount != null) {
            jsonGenerator.writeStringField("column_count", object.columnCount);
        }
        if (object.description != null) {
            jsonGenerator.writeStringField("description", object.description);
        }
        if (object.icon != null) {
            jsonGenerator.writeStringField("icon", object.icon);
        }
        if (object.iconBig != null) {
            jsonGenerator.writeStringField("icon_big", object.iconBig);
        }
        if (object.key != null) {
            jsonGenerator.writeStringField("key", object.key);
        }
        jsonGenerator.writeBooleanField("locked", object.locked);
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (object.packageName != null) {
            jsonGenerator.writeStringField("package_name", object.packageName);
        }
        List<Sticker2> stickersList = object.stickers;
        if (stickersList != null) {
            jsonGenerator.writeFieldName("stickers");
            jsonGenerator.writeStartArray();
            for (Sticker2 element : stickersList) {
                if (element != null) {
                    STICKER2__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
