package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One recommended popup: a sticker, or a text that opens the GIF search.
 */
@JsonObject
public class MultiRecommendPopup {
    public static final String TYPE_STICKER = "sticker";
    public static final String TYPE_GIF_TEXT = "gif_text";

    @JsonField
    public String type;
    @JsonField
    public MultiRecommendPopupSticker sticker;

    public boolean isSticker() {
        return TYPE_STICKER.equals(type);
    }

    public boolean isGifText() {
        return TYPE_GIF_TEXT.equals(type);
    }
}
