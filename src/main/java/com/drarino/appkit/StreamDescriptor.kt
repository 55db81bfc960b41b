/*
 * Gson stream descriptor with an optional id, a non-null type and the "psx" string as
 * platformExtraData.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

@Suppress("ConstructorParameterNaming")
data class StreamDescriptor(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String,
    @SerializedName("psx")
    val platformExtraData: String?
)
