package com.bralerix.model.app;

import com.b.a.a.JsonParser;
import com.b.a.a.JsonGenerator;
import com.b.a.a.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Maps Sound to and from JSON; keys not matched in parseField leave the instance unchanged, and
 * fields never seen keep their Java defaults.
 */
public final class Sound$$JsonObjectMapper extends JsonMapper<Sound> {
	@Override
	public Sound parse(JsonParser jsonParser) throws IOException {
		Sound instance = new Sound();
		if (jsonParser.c() == null) {
			jsonParser.a();
		}
		// A non-object value returns null; SoundList stores that null as a list element.
		if (jsonParser.c() != JsonToken.START_OBJECT) {
			jsonParser.b();
			return null;
		}
		while (jsonParser.a() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.d();
			jsonParser.a();
			parseField(instance, fieldName, jsonParser);
			jsonParser.b();
		}
		return instance;
	}

	@Override
	public void parseField(Sound instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("description".equals(fieldName)) {
			instance.description = jsonParser.a((String) null);
		}  else if ("detail_icon".equals(fieldName)) {
			instance.detailIcon = jsonParser.a((String) null);
		}  else if ("icon".equals(fieldName)) {
			instance.icon = jsonParser.a((String) null);
		}  else if ("id".equals(fieldName)) {
			// id, priority and type are ints; a missing key leaves them 0, which looks the same as
			// an explicit 0.
			instance.id = jsonParser.m();
		}  else if ("key".equals(fieldName)) {
			instance.key = jsonParser.a((String) null);
		}  else if ("name".equals(fieldName)) {
			instance.name = jsonParser.a((String) null);
		}  else if ("pkg_name".equals(fieldName)) {
			instance.pkgName = jsonParser.a((String) null);
		}  else if ("priority".equals(fieldName)) {
			instance.priority = jsonParser.m();
		}  else if ("type".equals(fieldName)) {
			instance.type = jsonParser.m();
		}  else if ("url".equals(fieldName)) {
			instance.url = jsonParser.a((String) null);
		}
	}

	@Override
	public void serialize(Sound object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.c();
		}

		if (object.description != null) {
			jsonGenerator.a("description", object.description);
		}

		if (object.detailIcon != null) {
			jsonGenerator.a("detail_icon", object.detailIcon);
		}

		if (object.icon != null) {
			jsonGenerator.a("icon", object.icon);
		}

		// Int fields are always written, even when 0; string fields only when non-null.
		jsonGenerator.a("id", object.id);

		if (object.key != null) {
			jsonGenerator.a("key", object.key);
		}

		if (object.name != null) {
			jsonGenerator.a("name", object.name);
		}

		if (object.pkgName != null) {
			jsonGenerator.a("pkg_name", object.pkgName);
		}
		jsonGenerator.a("priority", object.priority);
		jsonGenerator.a("type", object.type);

		if (object.url != null) {
			jsonGenerator.a("url", object.url);
		}

		if (writeStartAndEnd) {
			jsonGenerator.d();
		}
	}
}
