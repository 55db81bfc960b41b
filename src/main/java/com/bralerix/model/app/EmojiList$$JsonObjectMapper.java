package com.bralerix.model.app;

import com.b.a.a.JsonParser;
import com.b.a.a.JsonGenerator;
import com.b.a.a.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Maps EmojiList to and from JSON under "emoji_list" and "json_source"; any other key leaves the
 * instance unchanged.
 */
public final class EmojiList$$JsonObjectMapper extends JsonMapper<EmojiList> {

	private static final JsonMapper<Emoji> COM_QISI_MODEL_APP_EMOJI__JSONOBJECTMAPPER = LoganSquare.mapperFor(Emoji.class);

	@Override
	public EmojiList parse(JsonParser jsonParser) throws IOException {
		EmojiList instance = new EmojiList();
		if (jsonParser.c() == null) {
			jsonParser.a();
		}
		// A value that is not a JSON object yields null instead of an empty EmojiList, so callers
		// must check for null.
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
	public void parseField(EmojiList instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("emoji_list".equals(fieldName)) {
			// Any other value, JSON null included, sets the list to null rather than empty.
			if (jsonParser.c() == JsonToken.START_ARRAY) {
				ArrayList<Emoji> collection1 = new ArrayList<Emoji>();
				while (jsonParser.a() != JsonToken.END_ARRAY) {
					collection1.add(COM_QISI_MODEL_APP_EMOJI__JSONOBJECTMAPPER.parse(jsonParser));
				}
				instance.emojiList = collection1;
			} else {
				instance.emojiList = null;
			}
		}  else if ("json_source".equals(fieldName)) {
			instance.jsonSource = jsonParser.a((String) null);
		}
	}


	@Override
	public void serialize(EmojiList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.c();
		}

		java.util.List<Emoji> lslist = object.emojiList;
		if (lslist != null) {
			jsonGenerator.a("emoji_list");
			jsonGenerator.a();
			// Null entries are left out, so a list read back can be shorter than the one written.
			for (Emoji p : lslist) {
				if (p != null) {
					COM_QISI_MODEL_APP_EMOJI__JSONOBJECTMAPPER.serialize(p, jsonGenerator, true);
				}
			}
			jsonGenerator.b();
		}

		if (object.jsonSource != null) {
			jsonGenerator.a("json_source", object.jsonSource);
		}

		if (writeStartAndEnd) {
			jsonGenerator.d();
		}
	}
}
