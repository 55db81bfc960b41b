/*
 * Generic plaset envelope with ids, an optional cache timestamp and an objects payload typed by
 * the caller; every field is nullable.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetModel<out ObjectsModel>(
  @SerializedName("id") val id: String?,
  @SerializedName("gps_id") val globalPlasetId: String?,
  @SerializedName("cache_ts") val cacheTimestamp: Long?,
  @SerializedName("objs") val objs: ObjectsModel?)
