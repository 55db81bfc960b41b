/*
 * Request body for a multi-stream sync, made of the kit descriptor, the identity and the requested
 * stream specs.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class MultiStreamSyncRequestBody(
    @SerializedName("kit") val kit: KitDescriptor,
    @SerializedName("identity") val identity: Identity,
    @SerializedName("streams") val streams: List<StreamSpec>
)
