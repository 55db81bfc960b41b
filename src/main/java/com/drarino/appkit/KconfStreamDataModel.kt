/*
 * Gson model for the data part of a kconf response: stream info and topics.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class KconfStreamDataModel(
    @SerializedName("stream") val stream: StreamInfoModel?,
    @SerializedName("topics") val topics: KconfTopicsModel?
)
