/*
 * Gson model carrying a single nullable "psx" string.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class StreamInfoModel(
    @SerializedName("psx")
    val psx: String?
)
