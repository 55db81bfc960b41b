/*
 * Reads and writes EmojiStickerAdConfig as JSON. parse walks the keys of one object through
 * parseField, and serialize writes the item list back. Both delegate each list element to the
 * StickerAdItem mapper obtained from LoganSquare, so an item's defaults and null handling come
 * from that mapper.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class EmojiStickerAdConfig$$JsonObjectMapper extends JsonMapper<EmojiStickerAdConfig> {

	/**
	 * Resolved once at class load and reused for every element in both directions.
	 */
	private static final JsonMapper<EmojiStickerAdConfig.StickerAdItem> COM_QISI_MODEL_APP_EMOJISTICKERADCONFIG_STICKERADITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiStickerAdConfig.StickerAdItem.class);

	@Override
	public EmojiStickerAdConfig parse(JsonParser jsonParser) throws IOException {
		EmojiStickerAdConfig instance = new EmojiStickerAdConfig();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Non-object input, for example a bare array or null, is consumed and gives null, not an
		// empty config.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Keys other than "sticker_ad_item_list" are ignored by parseField, and their object
			// or array values are skipped here so parsing stays aligned on the next key.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(EmojiStickerAdConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("sticker_ad_item_list".equals(fieldName)) {
			// Anything but an array, including JSON null, leaves the list null, which makes
			// isValidConfig false. [] gives an empty list, which is also invalid.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<EmojiStickerAdConfig.StickerAdItem> collection1 = new ArrayList<EmojiStickerAdConfig.StickerAdItem>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					collection1.add(COM_QISI_MODEL_APP_EMOJISTICKERADCONFIG_STICKERADITEM__JSONOBJECTMAPPER.parse(jsonParser));
				}
				instance.stickerAdItemList = collection1;
			} else {
				instance.stickerAdItemList = null;
			}
		}
	}


	@Override
	public void serialize(EmojiStickerAdConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		// Passing false lets a caller write these fields into an object it has already opened.
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		java.util.List<EmojiStickerAdConfig.StickerAdItem> lstickerAdItemList = object.stickerAdItemList;
		if (lstickerAdItemList != null) {
			jsonGenerator.writeFieldName("sticker_ad_item_list");
			jsonGenerator.writeStartArray();
			// Null items are skipped, so the written array can be shorter than the list.
			for (EmojiStickerAdConfig.StickerAdItem p : lstickerAdItemList) {
				if (p != null) {
					COM_QISI_MODEL_APP_EMOJISTICKERADCONFIG_STICKERADITEM__JSONOBJECTMAPPER.serialize(p, jsonGenerator, true);
				}
			}
			// A null list writes no "sticker_ad_item_list" key at all, and an empty list writes
			// [].
			jsonGenerator.writeEndArray();
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
