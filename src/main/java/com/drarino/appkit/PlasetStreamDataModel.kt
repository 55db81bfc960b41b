/*
 * Gson-mapped data section of a plaset response, holding the stream info and the topics that
 * PlasetStreamApi inspects.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetStreamDataModel(
        @SerializedName("stream") val stream: StreamInfoModel?,
        @SerializedName("topics") val topics: PlasetStreamTopicsModel?
)
