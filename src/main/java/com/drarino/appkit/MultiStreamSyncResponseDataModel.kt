/*
 * Data section of a sync response; its stream list may be null.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class MultiStreamSyncResponseDataModel(
    @SerializedName("streams") val streams: List<StreamModel>?
)
