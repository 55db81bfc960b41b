/*
 * Gson model for the response topics, keyed by the hyphenated names kconf-reset and kconf-extend.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class KconfTopicsModel(
    @SerializedName("kconf-reset") val kconfReset: KconfResetModel?,
    @SerializedName("kconf-extend") val kconfExtend: KconfExtendModel?
)
