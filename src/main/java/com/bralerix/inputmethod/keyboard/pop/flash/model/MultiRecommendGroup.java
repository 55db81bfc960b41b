package com.bralerix.inputmethod.keyboard.pop.flash.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A group of recommended popups for one tag, with its timing in milliseconds: how long the popup
 * stays, how long to wait before it pops, and how long the cached group waits.
 */
@JsonObject
public class MultiRecommendGroup {
    @JsonField
    public String tag;
    @JsonField
    public List<MultiRecommendPopup> popupList;
    @JsonField
    public long realPopDelay;
    @JsonField
    public long popupDuration;
    @JsonField
    public long cacheDelay;
}
