/*
 * Enumerated cause values whose JSON form under Gson is the short @SerializedName string, not the
 * constant name. Renaming a constant keeps the wire format, but changing one of the strings
 * changes it.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

public enum ExperienceChangeCause {

    @SerializedName("dev") DEVELOPER,
    @SerializedName("tkw") TAP_KEYWORD,
    @SerializedName("tcp") TAP_CONTENT_PREVIEW,
    @SerializedName("swd") SWIPE_DOWN,
    @SerializedName("typ") TYPING,
    @SerializedName("ttt") TAP_TOPIC,
    @SerializedName("tsq") SEARCH_QUERY,
    @SerializedName("tsb") TAP_SEARCH_BAR,
    @SerializedName("tbb") TAP_BACK_BUTTON_UI,
    @SerializedName("tbd") TAP_BACK_BUTTON_DEVICE,
    @SerializedName("spa") SESSION_PAUSE,
    @SerializedName("sre") SESSION_RESUME

}
