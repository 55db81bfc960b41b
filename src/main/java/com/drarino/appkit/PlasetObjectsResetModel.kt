/*
 * Gson-mapped holder for a full object set sent with a reset; each category is nullable, so absent
 * JSON keys leave it null.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetObjectsResetModel(
        @SerializedName("cos") val contents: ContentsModel?,
        @SerializedName("ras") val assets: AssetsModel?,
        @SerializedName("ads") val ads: AdsModel?,
        @SerializedName("xps") val placements: PlacementsModel?,
        @SerializedName("trs") val triggers: TriggersModel?
)
