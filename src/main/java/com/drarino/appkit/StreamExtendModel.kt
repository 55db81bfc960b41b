/*
 * Gson model holding only the "ttp" value as timeToPullSeconds.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class StreamExtendModel(
    @SerializedName("ttp")
    val timeToPullSeconds: Long?
)
