/*
 * Top-level sync response: a request id, a status, optional data and the server's delay in seconds
 * before the next pull.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class MultiStreamSyncResponseModel(
    @SerializedName("request_id") val requestId: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("data") val data: MultiStreamSyncResponseDataModel?,
    @SerializedName("ttp") val timeToPullSeconds: Long?
)
