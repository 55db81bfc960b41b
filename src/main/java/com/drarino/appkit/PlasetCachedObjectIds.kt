/*
 * Object ids grouped by kind, under the same JSON keys as PlasetObjectsDiffModel; each set
 * defaults to empty.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class PlasetCachedObjectIds(
  @SerializedName("cos") val contents: Set<String> = setOf(),
  @SerializedName("ras") val assets: Set<String> = setOf(),
  @SerializedName("ads") val ads: Set<String> = setOf(),
  @SerializedName("xps") val placements: Set<String> = setOf(),
  @SerializedName("trs") val triggers: Set<String> = setOf())
