/*
 * Gson model for a whole kconf response. Its ttp sets the retry delay when no topic is usable.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class KconfStreamModel(
    @SerializedName("request_id") val requestId: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("data") val data: KconfStreamDataModel?,
    @SerializedName("ttp") val timeToPullSeconds: Long? = null
)
