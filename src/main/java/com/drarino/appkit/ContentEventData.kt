/*
 * Carries one content event: the nested MatchEventData plus the item's ids and tray position,
 * serialized under short keys.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

/**
 * Optional fields default to null and actionCount to 1, so callers must pass only the first five
 * values.
 */
data class ContentEventData(
        val matchEventData: MatchEventData,
        @SerializedName("co") val contentId: String?,
        @SerializedName("xco") val externalContentId: String?,
        @SerializedName("tro") val trayPosition: Int,
        @SerializedName("ct") val contentType: String,
        @SerializedName("cd") val contentExtraData: String? = null,
        @SerializedName("cl") val clientId: String? = null,
        @SerializedName("sg") val segmentGroup: String? = null,
        @SerializedName("cg") val contentGroupId: String? = null,
        @SerializedName("ac") val actionCount: Int = 1
)
