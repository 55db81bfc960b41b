package com.bralerix.model.app;

import com.b.a.a.JsonParser;
import com.b.a.a.JsonGenerator;
import com.b.a.a.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads and writes only "sticker_ad_item_list"; the type, style and id constants are not part of
 * the JSON.
 */
public final class EmojiStickerAdConfig$$JsonObjectMapper extends JsonMapper<EmojiStickerAdConfig> {

	private static final JsonMapper<EmojiStickerAdConfig.StickerAdItem> COM_QISI_MODEL_APP_EMOJISTICKERADCONFIG_STICKERADITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiStickerAdConfig.StickerAdItem.class);

	@Override
	public EmojiStickerAdConfig parse(JsonParser jsonParser) throws IOException {
		EmojiStickerAdConfig instance = new EmojiStickerAdConfig();
		if (jsonParser.c() == null) {
			jsonParser.a();
		}
		// A non-object value returns null, not a config with an empty list.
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
	public void parseField(EmojiStickerAdConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("sticker_ad_item_list".equals(fieldName)) {
			// Any other value, JSON null included, leaves the list null, which isValidConfig
			// reports as invalid.
			if (jsonParser.c() == JsonToken.START_ARRAY) {
				ArrayList<EmojiStickerAdConfig.StickerAdItem> collection1 = new ArrayList<EmojiStickerAdConfig.StickerAdItem>();
				while (jsonParser.a() != JsonToken.END_ARRAY) {
					// An element that is not an object is stored as null, because the item mapper
					// returns null for it.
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
		if (writeStartAndEnd) {
			jsonGenerator.c();
		}

		java.util.List<EmojiStickerAdConfig.StickerAdItem> lstickerAdItemList = object.stickerAdItemList;
		if (lstickerAdItemList != null) {
			jsonGenerator.a("sticker_ad_item_list");
			jsonGenerator.a();
			// Null items are skipped, so a write and read back can shorten the list.
			for (EmojiStickerAdConfig.StickerAdItem p : lstickerAdItemList) {
				if (p != null) {
					COM_QISI_MODEL_APP_EMOJISTICKERADCONFIG_STICKERADITEM__JSONOBJECTMAPPER.serialize(p, jsonGenerator, true);
				}
			}
			jsonGenerator.b();
		}

		if (writeStartAndEnd) {
			jsonGenerator.d();
		}
	}
}
