/*
 * Holds one ObjectDiffModel per object kind; a kind whose key is absent from the JSON stays null
 * after Gson parsing.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetObjectsDiffModel(
  @SerializedName("cos") val contents: ObjectDiffModel?,
  @SerializedName("ras") val assets: ObjectDiffModel?,
  @SerializedName("ads") val ads: ObjectDiffModel?,
  @SerializedName("xps") val placements: ObjectDiffModel?,
  @SerializedName("trs") val triggers: ObjectDiffModel?)
