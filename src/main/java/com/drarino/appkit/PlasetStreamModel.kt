/*
 * Gson model of a stream response: status, data payload and an optional "ttp" value mapped to
 * timeToPullSeconds.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetStreamModel(
    @SerializedName("status")
    val status: String?,
    @SerializedName("data")
    val data: PlasetStreamDataModel?,
    @SerializedName("ttp")
    val timeToPullSeconds: Long? = null
)
