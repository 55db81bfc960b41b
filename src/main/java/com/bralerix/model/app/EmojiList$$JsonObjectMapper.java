/*
 * Converts EmojiList objects to and from JSON with Jackson's streaming parser and generator. parse
 * opens one JSON object and walks its keys, handing each value to parseField, which fills the
 * matching field. Each element of the "emoji_list" array is passed to the Emoji mapper that
 * LoganSquare supplies. serialize writes the two fields back and leaves out any that are null.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class EmojiList$$JsonObjectMapper extends JsonMapper<EmojiList> {

	/**
	 * Looked up once when the class loads and shared by parse and serialize for every Emoji
	 * element.
	 */
	private static final JsonMapper<Emoji> COM_QISI_MODEL_APP_EMOJI__JSONOBJECTMAPPER = LoganSquare.mapperFor(Emoji.class);

	@Override
	public EmojiList parse(JsonParser jsonParser) throws IOException {
		EmojiList instance = new EmojiList();
		// A fresh parser has no current token, so it is advanced once; when this is called for a
		// nested value, the parser already sits on START_OBJECT.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// A value that is not an object, such as JSON null or an array, is skipped whole and
		// yields null rather than an empty EmojiList.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// skipChildren steps over an object or array value that parseField left unread, such
			// as an unknown key holding an object, so the next nextToken lands on the following
			// key.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(EmojiList instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("emoji_list".equals(fieldName)) {
			// A null or non-array value sets emojiList to null, and an empty array gives an empty
			// list.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Emoji> collection1 = new ArrayList<Emoji>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					collection1.add(COM_QISI_MODEL_APP_EMOJI__JSONOBJECTMAPPER.parse(jsonParser));
				}
				instance.emojiList = collection1;
			} else {
				instance.emojiList = null;
			}
		}  else if ("json_source".equals(fieldName)) {
			instance.jsonSource = jsonParser.getValueAsString(null);
		}
	}


	@Override
	public void serialize(EmojiList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		java.util.List<Emoji> lslist = object.emojiList;
		if (lslist != null) {
			jsonGenerator.writeFieldName("emoji_list");
			jsonGenerator.writeStartArray();
			// Null elements are dropped on write, so a list of [a, null] comes back with one
			// element on the next parse.
			for (Emoji p : lslist) {
				if (p != null) {
					COM_QISI_MODEL_APP_EMOJI__JSONOBJECTMAPPER.serialize(p, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}

		if (object.jsonSource != null) {
			jsonGenerator.writeStringField("json_source", object.jsonSource);
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
