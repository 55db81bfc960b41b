/*
 * Gson model naming a stream by an optional id and a required type.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

@Suppress("ConstructorParameterNaming")
data class StreamSpec(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String
)
