package com.bralerix.model.app;

import com.b.a.a.JsonParser;
import com.b.a.a.JsonGenerator;
import com.b.a.a.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class EmojiStickerAdConfig$StickerAdItem$$JsonObjectMapper extends JsonMapper<EmojiStickerAdConfig.StickerAdItem> {
	@Override
	public EmojiStickerAdConfig.StickerAdItem parse(JsonParser jsonParser) throws IOException {
		// Starting from the constructor defaults means keys absent from the JSON keep type
		// "sticker" and style "1x".
		EmojiStickerAdConfig.StickerAdItem instance = new EmojiStickerAdConfig.StickerAdItem();
		if (jsonParser.c() == null) {
			jsonParser.a();
		}
		if (jsonParser.c() != JsonToken.START_OBJECT) {
			// Returns null for a non-object value; EmojiStickerAdConfig stores that null in its
			// list.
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
	public void parseField(EmojiStickerAdConfig.StickerAdItem instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("image".equals(fieldName)) {
			instance.image = jsonParser.a((String) null);
		}  else if ("style".equals(fieldName)) {
			instance.style = jsonParser.a((String) null);
		}  else if ("type".equals(fieldName)) {
			instance.type = jsonParser.a((String) null);
		}
	}

	@Override
	public void serialize(EmojiStickerAdConfig.StickerAdItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.c();
		}

		// Null fields are omitted, so reading the output back restores the defaults for type and
		// style, not null.
		if (object.image != null) {
			jsonGenerator.a("image", object.image);
		}

		if (object.style != null) {
			jsonGenerator.a("style", object.style);
		}

		if (object.type != null) {
			jsonGenerator.a("type", object.type);
		}

		if (writeStartAndEnd) {
			jsonGenerator.d();
		}
	}
}
