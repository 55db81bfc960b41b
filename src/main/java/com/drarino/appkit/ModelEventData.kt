/*
 * Holds a model event payload that combines global, experience and plaset event data with a model
 * id, an optional search id, and character and word counts that default to 0.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class ModelEventData(
    val globalEventData: GlobalEventData,
    val experience: Experience,
    val plasetEventData: PlasetEventData,
    @SerializedName("mo") val modelId: String?,
    @SerializedName("cs") val searchId: String? = null,
    @SerializedName("cln") val characterCount: Int = 0,
    @SerializedName("wln") val wordCount: Int = 0
)
