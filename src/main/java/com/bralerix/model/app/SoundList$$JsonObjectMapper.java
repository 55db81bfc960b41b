/*
 * Reads and writes SoundList as JSON. parse walks one object's keys, and parseField turns a
 * "sound_list" array into a list by handing each element to the Sound mapper from LoganSquare.
 * serialize writes that list back element by element through the same mapper.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class SoundList$$JsonObjectMapper extends JsonMapper<SoundList> {

	/**
	 * Looked up once at class load and shared by both directions.
	 */
	private static final JsonMapper<Sound> COM_QISI_MODEL_APP_SOUND__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sound.class);

	@Override
	public SoundList parse(JsonParser jsonParser) throws IOException {
		SoundList instance = new SoundList();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Input that is not an object gives null rather than an empty SoundList.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// This keeps parsing aligned when a key other than "sound_list" holds an object or
			// array.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(SoundList instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("sound_list".equals(fieldName)) {
			// A non-array value such as null gives a null list. [] gives an empty list, and each
			// element, whatever its type, is handed to the Sound mapper.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Sound> collection1 = new ArrayList<Sound>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					collection1.add(COM_QISI_MODEL_APP_SOUND__JSONOBJECTMAPPER.parse(jsonParser));
				}
				instance.soundList = collection1;
			} else {
				instance.soundList = null;
			}
		}
	}


	@Override
	public void serialize(SoundList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		java.util.List<Sound> lsoundList = object.soundList;
		// A null list writes no "sound_list" key, which parses back as null.
		if (lsoundList != null) {
			jsonGenerator.writeFieldName("sound_list");
			jsonGenerator.writeStartArray();
			// Null entries are left out of the array, so the list shrinks on a write-then-parse
			// cycle.
			for (Sound p : lsoundList) {
				if (p != null) {
					COM_QISI_MODEL_APP_SOUND__JSONOBJECTMAPPER.serialize(p, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
