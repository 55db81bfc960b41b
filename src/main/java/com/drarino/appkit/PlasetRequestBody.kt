/*
 * Request body serialized under the SerializedName keys, carrying the client's cache timestamp and
 * cached object IDs along with identity, kit and stream descriptors.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetRequestBody(
    @SerializedName("identity") private val identity: Identity,
    @SerializedName("sys") private val sys: KapiInternalParams?,
    @SerializedName("kit") private val kitDescriptor: KitDescriptor,
    @SerializedName("stream") val streamDescriptor: StreamDescriptor,
    @SerializedName("cache_ts") val cacheTimestamp: Long?,
    @SerializedName("objs") val cachedObjectIds: PlasetCachedObjectIds
)
