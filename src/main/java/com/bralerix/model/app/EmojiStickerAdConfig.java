/*
 * Configuration holding an ordered list of sticker and ad items read from JSON. Each item is
 * either a sticker or an ad, and an ad's style chooses the identifier returned by getOid.
 */
package com.bralerix.model.app;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class EmojiStickerAdConfig implements Config {

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class StickerAdItem {
        public String type;
        public String image;
        public String style;

        /**
         * These defaults make an item parsed without "type" or "style" keys a normal-size sticker.
         */
        public StickerAdItem() {
            type = TYPE_STICKER;
            style = STYLE_NORMAL;
        }

        public String getOid() {
            // Only ads get an identifier: type "ad" with style "3x" gives "emoji_banner", and any
            // other style gives "emoji_icon". Every other type gives "".
            if (TextUtils.equals(TYPE_AD, type)) {
                return style.equals(STYLE_3X) ?
                        OID_3X : OID_NORMAL;
            } else {
                return "";
            }
        }

        public boolean isAd() {
            return TextUtils.equals(type, TYPE_AD);
        }
    }

    public static final String TYPE_STICKER = "sticker";
    public static final String TYPE_AD = "ad";
    public static final String STYLE_NORMAL = "1x";
    public static final String STYLE_3X = "3x";
    public static final String OID_NORMAL = "emoji_icon";
    public static final String OID_3X = "emoji_banner";

    @JsonField(name = "sticker_ad_item_list")
    public List<StickerAdItem> stickerAdItemList;

    @Override
    public boolean isValidConfig() {
        // An empty list counts as invalid, the same as a missing one.
        return (stickerAdItemList != null && !stickerAdItemList.isEmpty());
    }
}
