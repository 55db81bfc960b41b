/*
 * Gson-mapped response topic, generic over the objects model so one shape can carry either a reset
 * or a diff payload.
 */
package com.drarino.appkit

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

internal data class PlasetResetOrDiffModel<ObjectsModel>(
        @SerializedName("ttp") val timeToPullSeconds: Long?,
        @SerializedName("icp") val icpExtra: JsonElement?,
        @SerializedName("plaset") val plaset: PlasetModel<ObjectsModel>?
)
