/*
 * Experience kinds that Gson writes and reads as their short @SerializedName codes, so changing a
 * code changes the JSON.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

public enum ExperienceType {

    @SerializedName("t") FILTER_TRAY,
    @SerializedName("w") CONTENT_WINDOW,
    @SerializedName("tg") TOPIC_WINDOW,
    @SerializedName("cprv") CONTENT_PREVIEW,
    @SerializedName("cwc") CONTEXTUAL_SECTION

}
