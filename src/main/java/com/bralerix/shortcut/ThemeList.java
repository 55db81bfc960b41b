package com.bralerix.shortcut;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/** One page of the theme list shown by the shortcut screens. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ThemeList {
    public List<Item> themes;
}
