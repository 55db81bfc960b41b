package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The downloaded popup config: the words that trigger a popup, and the delay while typing.
 */
@JsonObject
public class PopupTagsConfig {
    @JsonField
    public String[] tags;
    @JsonField
    public int delayWhenTyping;
}
