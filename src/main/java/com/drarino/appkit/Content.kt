/*
 * Holds one content item read by Gson, mapping short JSON keys such as co and ras to readable
 * properties.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class Content (
    @SerializedName("co") public val contentId: String?,
    @SerializedName("cd") public val contentData: String?,
    @SerializedName("ct") public val contentType: String,
    @SerializedName("cl") public val clientId: String?,
    @SerializedName("sg") public val segmentGroup: String?,
    @SerializedName("cg") public val contentGroupId: String?,
    @SerializedName("xco") public val externalContentId: String?,
    @SerializedName("src") public val source: String?,
    @SerializedName("ras") val assetIds: List<String>) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; it stays null
     * until set.
     */
    public var assets: List<Asset>? = null
}
