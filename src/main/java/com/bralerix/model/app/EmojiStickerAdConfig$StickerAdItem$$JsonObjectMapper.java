/*
 * Reads and writes the three string fields of one sticker or ad entry. parse starts from new
 * StickerAdItem(), whose constructor presets type "sticker" and style "1x", so keys missing from
 * the JSON keep those values, while parseField overwrites only the keys it finds.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class EmojiStickerAdConfig$StickerAdItem$$JsonObjectMapper extends JsonMapper<EmojiStickerAdConfig.StickerAdItem> {
	@Override
	public EmojiStickerAdConfig.StickerAdItem parse(JsonParser jsonParser) throws IOException {
		EmojiStickerAdConfig.StickerAdItem instance = new EmojiStickerAdConfig.StickerAdItem();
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
	public void parseField(EmojiStickerAdConfig.StickerAdItem instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("image".equals(fieldName)) {
			// getValueAsString(null) turns numbers and booleans into text and gives null for JSON
			// null, objects and arrays. An explicit "style": null therefore replaces the preset
			// "1x" with null.
			instance.image = jsonParser.getValueAsString(null);
		}  else if ("style".equals(fieldName)) {
			instance.style = jsonParser.getValueAsString(null);
		}  else if ("type".equals(fieldName)) {
			instance.type = jsonParser.getValueAsString(null);
		}
	}

	@Override
	public void serialize(EmojiStickerAdConfig.StickerAdItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// Null fields are omitted. An item whose style became null is written without "style", and
		// it gets "1x" again when parsed.
		if (object.image != null) {
			jsonGenerator.writeStringField("image", object.image);
		}

		if (object.style != null) {
			jsonGenerator.writeStringField("style", object.style);
		}

		if (object.type != null) {
			jsonGenerator.writeStringField("type", object.type);
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
