/*
 * Converts a StickerList to and from JSON. Only the "stickerList" key is handled, and each array
 * element is passed to the Sticker mapper. parse skips any other key and its value, and serialize
 * writes only that array, and only when the list is set.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StickerList$$JsonObjectMapper extends JsonMapper<StickerList> {
	
	
  @Override
  public StickerList parse(JsonParser trigger) throws IOException {
    StickerList instance = new StickerList();
    if (trigger.getCurrentToken() == null) {
      trigger.nextToken();
    }
    if (trigger.getCurrentToken() != JsonToken.START_OBJECT) {
      trigger.skipChildren();
      return null;
    }
    while (trigger.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = trigger.getCurrentName();
      trigger.nextToken();
      parseField(instance, fieldName, trigger);
      trigger.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StickerList instance, String fieldName, JsonParser trigger) throws IOException {
    if ("stickerList".equals(fieldName)) {
      if (trigger.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Sticker> collection1 = new ArrayList<Sticker>();
        while (trigger.nextToken() != JsonToken.END_ARRAY) {
          // The loop's nextToken has already moved onto the element, so the Sticker mapper sees
          // START_OBJECT; an element that is not an object is added as null, so [{"id":1}, 5]
          // gives [Sticker, null].
          Sticker item1 = COM_QISI_MODEL_APP_STICKER__JSONOBJECTMAPPER.parse(trigger);
          collection1.add(item1);
        }
        instance.stickerList = collection1;
      } else {
        // A JSON null or any other non-array value sets the list to null.
        instance.stickerList = null;
      }
    }
  }

  @Override
  public void serialize(StickerList object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    List<Sticker> lsstickerList = object.stickerList;
    if (lsstickerList != null) {
       generator.writeFieldName("stickerList");
      generator.writeStartArray();
      for (Sticker lsstickerList_element : lsstickerList) {
        if (lsstickerList_element != null) {
          // true wraps each sticker in its own braces; null entries are skipped by the check
          // above.
          COM_QISI_MODEL_APP_STICKER__JSONOBJECTMAPPER.serialize(lsstickerList_element, generator, true);
        }
      }
      generator.writeEndArray();
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }
  /**
   * Looked up once when the class loads and reused for every element in both directions.
   */
  private static final JsonMapper<Sticker> COM_QISI_MODEL_APP_STICKER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker.class);
}
