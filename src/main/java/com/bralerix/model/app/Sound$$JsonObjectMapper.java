/*
 * Reads and writes one Sound as JSON. parse checks that it is on an object, then feeds each key to
 * parseField, which matches the key against ten names and ignores the rest. serialize writes the
 * fields back: strings only when non-null, and the three ints unconditionally.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Sound$$JsonObjectMapper extends JsonMapper<Sound> {
	@Override
	public Sound parse(JsonParser jsonParser) throws IOException {
		Sound instance = new Sound();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// A non-object value such as null or an array gives a null Sound, which a list mapper
		// would then store as a null element.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// This skips object or array values left unread by parseField, for example an unknown
			// key holding a nested object.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(Sound instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("description".equals(fieldName)) {
			// Numbers and booleans are stored as their text, while JSON null, objects and arrays
			// give null.
			instance.description = jsonParser.getValueAsString(null);
		}  else if ("detail_icon".equals(fieldName)) {
			instance.detailIcon = jsonParser.getValueAsString(null);
		}  else if ("icon".equals(fieldName)) {
			instance.icon = jsonParser.getValueAsString(null);
		}  else if ("id".equals(fieldName)) {
			// getValueAsInt converts rather than rejects: "12" gives 12, 3.7 gives 3, and null or
			// "abc" gives 0. The same rules apply to priority and type.
			instance.id = jsonParser.getValueAsInt();
		}  else if ("key".equals(fieldName)) {
			instance.key = jsonParser.getValueAsString(null);
		}  else if ("name".equals(fieldName)) {
			instance.name = jsonParser.getValueAsString(null);
		}  else if ("pkg_name".equals(fieldName)) {
			instance.pkgName = jsonParser.getValueAsString(null);
		}  else if ("priority".equals(fieldName)) {
			instance.priority = jsonParser.getValueAsInt();
		}  else if ("type".equals(fieldName)) {
			instance.type = jsonParser.getValueAsInt();
		}  else if ("url".equals(fieldName)) {
			instance.url = jsonParser.getValueAsString(null);
		}
	}

	@Override
	public void serialize(Sound object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		if (object.description != null) {
			jsonGenerator.writeStringField("description", object.description);
		}

		if (object.detailIcon != null) {
			jsonGenerator.writeStringField("detail_icon", object.detailIcon);
		}

		if (object.icon != null) {
			jsonGenerator.writeStringField("icon", object.icon);
		}

		// A Sound parsed without an "id" is written back with "id": 0, because int fields have no
		// null state.
		jsonGenerator.writeNumberField("id", object.id);

		if (object.key != null) {
			jsonGenerator.writeStringField("key", object.key);
		}

		if (object.name != null) {
			jsonGenerator.writeStringField("name", object.name);
		}

		if (object.pkgName != null) {
			jsonGenerator.writeStringField("pkg_name", object.pkgName);
		}
		// priority and type are written unconditionally, like id.
		jsonGenerator.writeNumberField("priority", object.priority);
		jsonGenerator.writeNumberField("type", object.type);

		if (object.url != null) {
			jsonGenerator.writeStringField("url", object.url);
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
