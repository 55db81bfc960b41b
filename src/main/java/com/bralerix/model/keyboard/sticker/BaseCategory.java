package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/** Base of the sticker store's categories and stickers: the shown name. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class BaseCategory {

    public String name;
}
