/*
 * Converts Theme objects to and from JSON for LoganSquare, using Jackson's streaming parser and
 * generator. parse walks one object key by key, and parseField sets the field whose name matches
 * the key. The nested "author" object is passed to the Designer mapper. Keys that parseField does
 * not know are ignored, since there is no superclass mapper to pass them to. serialize writes the
 * fields in the same key order, always writing numbers and booleans and leaving out null strings
 * and a null author.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Theme$$JsonObjectMapper extends JsonMapper<Theme> {
	
	
  @Override
  public Theme parse(JsonParser trigger) throws IOException {
    Theme instance = new Theme();
    // A parser that has not started has no current token, so it advances once; nested callers
    // already sit on START_OBJECT.
    if (trigger.getCurrentToken() == null) {
      trigger.nextToken();
    }
    // A top-level value that is not an object, such as JSON null, yields null; skipChildren steps
    // over an array so the stream stays aligned.
    if (trigger.getCurrentToken() != JsonToken.START_OBJECT) {
      trigger.skipChildren();
      return null;
    }
    while (trigger.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = trigger.getCurrentName();
      trigger.nextToken();
      parseField(instance, fieldName, trigger);
      // Skips an object or array that parseField left unread, such as one under an unknown key;
      // after a scalar or a fully read author object it does nothing.
      trigger.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Theme instance, String fieldName, JsonParser trigger) throws IOException {
    if ("apk7z_url".equals(fieldName)) {
      instance.apk7z_url = trigger.getValueAsString((String) null);
    } else if ("author".equals(fieldName)) {
      // The Designer mapper builds its own instance; a value that is not an object leaves author
      // null.
      instance.author = COM_QISI_MODEL_APP_DESIGNER__JSONOBJECTMAPPER.parse(trigger);
    } else if ("carousel_icon".equals(fieldName)) {
      instance.carousel_icon = trigger.getValueAsString((String) null);
    } else if ("description".equals(fieldName)) {
      instance.description = trigger.getValueAsString((String) null);
    } else if ("download_url".equals(fieldName)) {
      instance.download_url = trigger.getValueAsString((String) null);
    } else if ("extra_image_googleplay1".equals(fieldName)) {
      instance.extra_image_googleplay1 = trigger.getValueAsString((String) null);
    } else if ("extra_image_googleplay2".equals(fieldName)) {
      instance.extra_image_googleplay2 = trigger.getValueAsString((String) null);
    } else if ("extra_image_googleplay3".equals(fieldName)) {
      instance.extra_image_googleplay3 = trigger.getValueAsString((String) null);
    } else if ("extra_image_googleplay4".equals(fieldName)) {
      instance.extra_image_googleplay4 = trigger.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = trigger.getValueAsString((String) null);
    } else if ("id".equals(fieldName)) {
      // Under Jackson's default, a value that cannot be converted to a number yields 0.
      instance.id = trigger.getValueAsInt();
    } else if ("isLocalData".equals(fieldName)) {
      instance.isLocalData = trigger.getValueAsBoolean();
    } else if ("key".equals(fieldName)) {
      instance.key = trigger.getValueAsString((String) null);
    } else if ("name".equals(fieldName)) {
      instance.name = trigger.getValueAsString((String) null);
    } else if ("pkg_name".equals(fieldName)) {
      instance.pkg_name = trigger.getValueAsString((String) null);
    } else if ("preview".equals(fieldName)) {
      instance.preview = trigger.getValueAsString((String) null);
    } else if ("priority".equals(fieldName)) {
      instance.priority = trigger.getValueAsInt();
    } else if ("pushBanner".equals(fieldName)) {
      instance.pushBanner = trigger.getValueAsString((String) null);
    } else if ("pushIcon".equals(fieldName)) {
      instance.pushIcon = trigger.getValueAsString((String) null);
    } else if ("size".equals(fieldName)) {
      instance.size = trigger.getValueAsString((String) null);
    } else if ("start_num".equals(fieldName)) {
      // The JSON number is read as a double and narrowed to float, so 4.5 becomes 4.5f and any
      // extra precision is lost.
      instance.start_num = (float) trigger.getValueAsDouble();
    } else if ("url".equals(fieldName)) {
      instance.url = trigger.getValueAsString((String) null);
    } else if ("zip_url".equals(fieldName)) {
      // There is no else branch, so unmatched keys change nothing and parse skips their values.
      instance.zip_url = trigger.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(Theme object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    // false lets a caller embed these fields inside an object it has already opened.
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    if (object.apk7z_url != null) {
      generator.writeStringField("apk7z_url", object.apk7z_url);
    }
    if (object.author != null) {
      // The field name is written first, and true makes the Designer mapper open and close its own
      // object as the value.
      generator.writeFieldName("author");
      COM_QISI_MODEL_APP_DESIGNER__JSONOBJECTMAPPER.serialize(object.author, generator, true);
    }
    if (object.carousel_icon != null) {
      generator.writeStringField("carousel_icon", object.carousel_icon);
    }
    if (object.description != null) {
      generator.writeStringField("description", object.description);
    }
    if (object.download_url != null) {
      generator.writeStringField("download_url", object.download_url);
    }
    if (object.extra_image_googleplay1 != null) {
      generator.writeStringField("extra_image_googleplay1", object.extra_image_googleplay1);
    }
    if (object.extra_image_googleplay2 != null) {
      generator.writeStringField("extra_image_googleplay2", object.extra_image_googleplay2);
    }
    if (object.extra_image_googleplay3 != null) {
      generator.writeStringField("extra_image_googleplay3", object.extra_image_googleplay3);
    }
    if (object.extra_image_googleplay4 != null) {
      generator.writeStringField("extra_image_googleplay4", object.extra_image_googleplay4);
    }
    if (object.icon != null) {
      generator.writeStringField("icon", object.icon);
    }
    // id, isLocalData, priority and start_num are written even at 0 or false, so they always
    // appear in the output.
    generator.writeNumberField("id", object.id);
    generator.writeBooleanField("isLocalData", object.isLocalData);
    if (object.key != null) {
      generator.writeStringField("key", object.key);
    }
    if (object.name != null) {
      generator.writeStringField("name", object.name);
    }
    if (object.pkg_name != null) {
      generator.writeStringField("pkg_name", object.pkg_name);
    }
    if (object.preview != null) {
      generator.writeStringField("preview", object.preview);
    }
    generator.writeNumberField("priority", object.priority);
    if (object.pushBanner != null) {
      generator.writeStringField("pushBanner", object.pushBanner);
    }
    if (object.pushIcon != null) {
      generator.writeStringField("pushIcon", object.pushIcon);
    }
    if (object.size != null) {
      generator.writeStringField("size", object.size);
    }
    // start_num is written as a float, so a parsed 4.5 is written back as 4.5.
    generator.writeNumberField("start_num", object.start_num);
    if (object.url != null) {
      generator.writeStringField("url", object.url);
    }
    if (object.zip_url != null) {
      generator.writeStringField("zip_url", object.zip_url);
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }
  private static final JsonMapper<Designer> COM_QISI_MODEL_APP_DESIGNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Designer.class);
}
