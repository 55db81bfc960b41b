/*
 * Gson model of one stream: id and type, with optional reset and extend sections.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class StreamModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("reset")
    val reset: StreamResetModel?,
    @SerializedName("extend")
    val extend: StreamExtendModel?
)
