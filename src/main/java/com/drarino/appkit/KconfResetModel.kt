/*
 * Gson model for a kconf-reset topic: a time-to-pull plus the full configuration.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class KconfResetModel(
    @SerializedName("ttp") val timeToPullSeconds: Long?,
    @SerializedName("config") val config: KconfModel?
)
