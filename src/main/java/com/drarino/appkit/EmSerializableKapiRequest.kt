/*
 * Gson-serialized request body whose fields are written under their SerializedName keys; sys may
 * be null, and only streamDescriptor is readable from outside.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class EmSerializableKapiRequest(
        @SerializedName("identity") private val identity: Identity,
        @SerializedName("sys") private val sys: KapiInternalParams?,
        @SerializedName("kit") private val kitDescriptor: KitDescriptor,
        @SerializedName("stream") val streamDescriptor: StreamDescriptor,
        @SerializedName("topics") private val topics: EventPools
)
