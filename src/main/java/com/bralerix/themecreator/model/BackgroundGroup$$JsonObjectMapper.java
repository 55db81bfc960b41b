/*
 * Converts BackgroundGroup objects to and from JSON, handing each element of the resources array
 * to the Background mapper, which is looked up once and held in a static field. parse uses the
 * same object-walking loop as the Background mapper, and parseField builds the list element by
 * element. serialize writes the name and then the list as a JSON array.
 */
package com.bralerix.themecreator.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BackgroundGroup$$JsonObjectMapper extends JsonMapper<BackgroundGroup> {
    private static final JsonMapper<Background> COM_QISI_THEMECREATOR_MODEL_BACKGROUND__JSONOBJECTMAPPER = LoganSquare.mapperFor(Background.class);

    @Override
    public BackgroundGroup parse(JsonParser jsonParser) throws IOException {
        BackgroundGroup instance = new BackgroundGroup();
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
    public void parseField(BackgroundGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString((String) null);
        } else if ("resources".equals(fieldName)) {
            // Only an array fills resources; any other value, such as JSON null or a string,
            // leaves resources null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Background> collection1 = new ArrayList<Background>();
                for (JsonToken arrayToken = jsonParser.nextToken(); arrayToken != JsonToken.END_ARRAY; arrayToken = jsonParser.nextToken()) {
                    // Each element is handed to the Background mapper while the parser sits on its
                    // first token, and an element that is not an object, for example a null, is
                    // added as a null entry.
                    collection1.add(COM_QISI_THEMECREATOR_MODEL_BACKGROUND__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.resources = collection1;
                // The parser now sits on END_ARRAY, so the skipChildren call that follows in parse
                // does nothing.
                return;
            }
            instance.resources = null;
        }
    }

    @Override
    public void serialize(BackgroundGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        List<Background> lslocalResources = object.resources;
        if (lslocalResources != null) {
            jsonGenerator.writeFieldName("resources");
            jsonGenerator.writeStartArray();
            for (Background lslocalResourcesElement : lslocalResources) {
                // Null elements are dropped, so a list [a, null, b] is written as a two-element
                // array and parses back with two entries.
                if (lslocalResourcesElement != null) {
                    COM_QISI_THEMECREATOR_MODEL_BACKGROUND__JSONOBJECTMAPPER.serialize(lslocalResourcesElement, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
