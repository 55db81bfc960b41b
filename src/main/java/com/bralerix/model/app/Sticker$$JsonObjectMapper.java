/*
 * Converts Sticker objects to and from JSON for LoganSquare, using Jackson's streaming parser and
 * generator. parse walks one JSON object key by key and hands each value to parseField. parseField
 * fills the matching Sticker field and passes any key it does not know to the BaseCategory mapper.
 * serialize writes the Sticker fields first, then lets the BaseCategory mapper append its fields
 * into the same object. The keys here must match the names on the Sticker fields so that both
 * directions agree.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bralerix.model.keyboard.sticker.BaseCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker$$JsonObjectMapper extends JsonMapper<Sticker> {
	/**
	 * One mapper for the superclass fields, shared by the unknown-key branch of parseField and the
	 * end of serialize.
	 */
	private static final JsonMapper<BaseCategory> parentObjectMapper = LoganSquare.mapperFor(BaseCategory.class);
	
  @Override
  public Sticker parse(JsonParser trigger) throws IOException {
    Sticker instance = new Sticker();
    // A parser that has not started has no current token, so it advances once; a caller parsing a
    // nested value already sits on START_OBJECT and skips this step.
    if (trigger.getCurrentToken() == null) {
      trigger.nextToken();
    }
    // Anything other than an object, such as a JSON null or a number, yields null; skipChildren
    // steps over an array so the caller's stream stays aligned.
    if (trigger.getCurrentToken() != JsonToken.START_OBJECT) {
      trigger.skipChildren();
      return null;
    }
    while (trigger.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = trigger.getCurrentName();
      // Moves from the field name to its value before parseField reads it.
      trigger.nextToken();
      parseField(instance, fieldName, trigger);
      // If parseField left a value unread, such as an object under an unknown key, this skips it
      // so the next nextToken lands on the following key; after a scalar or a fully read array it
      // does nothing.
      trigger.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Sticker instance, String fieldName, JsonParser trigger) throws IOException {
    if ("author".equals(fieldName)) {
      // With a null default, the field stays null when the value is JSON null, an object or an
      // array.
      instance.author = trigger.getValueAsString((String) null);
    } else if ("channel_type".equals(fieldName)) {
      instance.channelType = trigger.getValueAsInt();
    } else if ("description".equals(fieldName)) {
      instance.description = trigger.getValueAsString((String) null);
    } else if ("hasDownload".equals(fieldName)) {
      instance.hasDownload = trigger.getValueAsBoolean();
    } else if ("hd_image".equals(fieldName)) {
      instance.hdImage = trigger.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = trigger.getValueAsString((String) null);
    } else if ("id".equals(fieldName)) {
      instance.id = trigger.getValueAsInt();
    } else if ("is_push_new".equals(fieldName)) {
      instance.isPushNew = trigger.getValueAsBoolean();
    } else if ("is_recommend".equals(fieldName)) {
      instance.isRecommend = trigger.getValueAsBoolean();
    } else if ("isShowRedPoint".equals(fieldName)) {
      instance.isShowRedPoint = trigger.getValueAsBoolean();
    } else if ("is_top".equals(fieldName)) {
      instance.isTop = trigger.getValueAsBoolean();
    } else if ("is_valid".equals(fieldName)) {
      instance.isValid = trigger.getValueAsBoolean();
    } else if ("jumpTarget".equals(fieldName)) {
      instance.jumpTarget = trigger.getValueAsString((String) null);
    } else if ("localPath".equals(fieldName)) {
      instance.localPath = trigger.getValueAsString((String) null);
    } else if ("previews".equals(fieldName)) {
      // Example: "previews": ["a", null, "b"] gives the list [a, null, b], while "previews": null
      // or a plain string sets the field to null.
      if (trigger.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (trigger.nextToken() != JsonToken.END_ARRAY) {
          String item1 = trigger.getValueAsString((String) null);
          collection1.add(item1);
        }
        instance.previews = collection1;
      } else {
        instance.previews = null;
      }
    } else if ("priority".equals(fieldName)) {
      instance.priority = trigger.getValueAsInt();
    } else if ("size".equals(fieldName)) {
      instance.size = trigger.getValueAsString((String) null);
    } else if ("sticker_key".equals(fieldName)) {
      instance.stickerKey = trigger.getValueAsString((String) null);
    } else if ("zip_package".equals(fieldName)) {
      instance.zipPackage = trigger.getValueAsString((String) null);
    } else {
      // Keys not listed above go to the BaseCategory mapper, which sets inherited fields such as
      // name.
      parentObjectMapper.parseField(instance, fieldName, trigger);
    }
  }

  @Override
  public void serialize(Sticker object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    if (object.author != null) {
      generator.writeStringField("author", object.author);
    }
    // Numbers and booleans are always written, even at zero or false; strings are left out when
    // null.
    generator.writeNumberField("channel_type", object.channelType);
    if (object.description != null) {
      generator.writeStringField("description", object.description);
    }
    generator.writeBooleanField("hasDownload", object.hasDownload);
    if (object.hdImage != null) {
      generator.writeStringField("hd_image", object.hdImage);
    }
    if (object.icon != null) {
      generator.writeStringField("icon", object.icon);
    }
    generator.writeNumberField("id", object.id);
    generator.writeBooleanField("is_push_new", object.isPushNew);
    generator.writeBooleanField("is_recommend", object.isRecommend);
    generator.writeBooleanField("isShowRedPoint", object.isShowRedPoint);
    generator.writeBooleanField("is_top", object.isTop);
    generator.writeBooleanField("is_valid", object.isValid);
    if (object.jumpTarget != null) {
      generator.writeStringField("jumpTarget", object.jumpTarget);
    }
    if (object.localPath != null) {
      generator.writeStringField("localPath", object.localPath);
    }
    List<String> lslocalpreviews = object.previews;
    if (lslocalpreviews != null) {
       generator.writeFieldName("previews");
      generator.writeStartArray();
      for (String lslocalpreviews_element : lslocalpreviews) {
        // Null entries are dropped, so a parsed [a, null, b] is written back as ["a","b"].
        if (lslocalpreviews_element != null) {
          generator.writeString(lslocalpreviews_element);
        }
      }
      generator.writeEndArray();
    }
    generator.writeNumberField("priority", object.priority);
    if (object.size != null) {
      generator.writeStringField("size", object.size);
    }
    if (object.stickerKey != null) {
      generator.writeStringField("sticker_key", object.stickerKey);
    }
    if (object.zipPackage != null) {
      generator.writeStringField("zip_package", object.zipPackage);
    }
    // Passing false puts the inherited fields inside this same object instead of a nested one.
    parentObjectMapper.serialize(object, generator, false);
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }
}
