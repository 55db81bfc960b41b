/*
 * Gson reset section: a "ttp" timeToPullSeconds value and a compact "recs" array.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class StreamResetModel(
    @SerializedName("ttp")
    val timeToPullSeconds: Long?,
    @SerializedName("recs")
    val recs: CompactArray?
)
