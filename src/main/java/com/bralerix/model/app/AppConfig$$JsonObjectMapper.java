/*
 * Reads and writes AppConfig as a JSON object of eight nested sections, each handled by the
 * LoganSquare mapper for its own type. parse walks the top-level keys and hands each to
 * parseField, which picks the mapper by key name; serialize writes each non-null section under the
 * same key. The keys in parseField and serialize must match each other, or a section will be
 * written but never read back.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bralerix.model.Sticker2;
import com.bralerix.model.keyboard.ConfigDomainAd;
import com.bralerix.model.keyboard.ConfigDomains;

import java.io.IOException;

public final class AppConfig$$JsonObjectMapper extends JsonMapper<AppConfig> {
    /**
     * Each nested mapper is fetched once from LoganSquare at class initialisation and reused; the
     * constants are named after the target types, not after the JSON keys.
     */
    private static final JsonMapper<EmojiRecommendFilterConfig> COM_QISI_MODEL_APP_EMOJIRECOMMENDFILTERCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiRecommendFilterConfig.class);
    private static final JsonMapper<ConfigDomainAd> COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINAD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomainAd.class);
    private static final JsonMapper<KappiKeyboardConfig> COM_QISI_MODEL_APP_KAPPIKEYBOARDCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(KappiKeyboardConfig.class);
    private static final JsonMapper<EmojiRecommendationConfig> COM_QISI_MODEL_APP_EMOJIRECOMMENDATIONCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiRecommendationConfig.class);
    private static final JsonMapper<Sticker2.StickerGroup> COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.StickerGroup.class);
    private static final JsonMapper<ConfigDomains> COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomains.class);
    private static final JsonMapper<PushMsgConfig> COM_QISI_MODEL_APP_PUSHMSGCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(PushMsgConfig.class);
    private static final JsonMapper<NavigationConfig> COM_QISI_MODEL_APP_NAVIGATIONCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(NavigationConfig.class);

    @Override
    public AppConfig parse(JsonParser jsonParser) throws IOException {
        AppConfig instance = new AppConfig();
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
    public void parseField(AppConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("navigation_ad_config".equals(fieldName)) {
            // The JSON key "navigation_ad_config" fills adDomains; keys and field names differ
            // throughout, so match by key when adding sections.
            instance.adDomains = COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINAD__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("navigation_predict_config".equals(fieldName)) {
            instance.configDomains = COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINS__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("emoji_recommendation_config".equals(fieldName)) {
            instance.emojiConfig = COM_QISI_MODEL_APP_EMOJIRECOMMENDATIONCONFIG__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("emoji_filter_config".equals(fieldName)) {
            instance.emojiRecommendFilterConfig = COM_QISI_MODEL_APP_EMOJIRECOMMENDFILTERCONFIG__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("kappi_keyboard_config".equals(fieldName)) {
            instance.kappiKeyboardConfig = COM_QISI_MODEL_APP_KAPPIKEYBOARDCONFIG__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("local_navigation_config".equals(fieldName)) {
            instance.navigationConfig = COM_QISI_MODEL_APP_NAVIGATIONCONFIG__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("push_msg_config".equals(fieldName)) {
            instance.pushMsgConfig = COM_QISI_MODEL_APP_PUSHMSGCONFIG__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("sticker_new_config".equals(fieldName)) {
            // "sticker_new_config" is read as a Sticker2.StickerGroup, not a dedicated config
            // type.
            instance.stickerNewConfig = COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(AppConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null sections are skipped entirely, so a round trip leaves absent sections absent
        // instead of producing explicit nulls.
        if (object.adDomains != null) {
            jsonGenerator.writeFieldName("navigation_ad_config");
            COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINAD__JSONOBJECTMAPPER.serialize(object.adDomains, jsonGenerator, true);
        }
        if (object.configDomains != null) {
            jsonGenerator.writeFieldName("navigation_predict_config");
            COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINS__JSONOBJECTMAPPER.serialize(object.configDomains, jsonGenerator, true);
        }
        if (object.emojiConfig != null) {
            jsonGenerator.writeFieldName("emoji_recommendation_config");
            COM_QISI_MODEL_APP_EMOJIRECOMMENDATIONCONFIG__JSONOBJECTMAPPER.serialize(object.emojiConfig, jsonGenerator, true);
        }
        if (object.emojiRecommendFilterConfig != null) {
            jsonGenerator.writeFieldName("emoji_filter_config");
            COM_QISI_MODEL_APP_EMOJIRECOMMENDFILTERCONFIG__JSONOBJECTMAPPER.serialize(object.emojiRecommendFilterConfig, jsonGenerator, true);
        }
        if (object.kappiKeyboardConfig != null) {
            jsonGenerator.writeFieldName("kappi_keyboard_config");
            COM_QISI_MODEL_APP_KAPPIKEYBOARDCONFIG__JSONOBJECTMAPPER.serialize(object.kappiKeyboardConfig, jsonGenerator, true);
        }
        if (object.navigationConfig != null) {
            jsonGenerator.writeFieldName("local_navigation_config");
            COM_QISI_MODEL_APP_NAVIGATIONCONFIG__JSONOBJECTMAPPER.serialize(object.navigationConfig, jsonGenerator, true);
        }
        if (object.pushMsgConfig != null) {
            jsonGenerator.writeFieldName("push_msg_config");
            COM_QISI_MODEL_APP_PUSHMSGCONFIG__JSONOBJECTMAPPER.serialize(object.pushMsgConfig, jsonGenerator, true);
        }
        if (object.stickerNewConfig != null) {
            jsonGenerator.writeFieldName("sticker_new_config");
            COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.serialize(object.stickerNewConfig, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
