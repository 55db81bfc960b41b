/*
 * Nullable plaset and global plaset ids under short JSON keys.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class PlasetEventData(
  @SerializedName("pi") val plasetId: String?,
  @SerializedName("ps") val globalPlasetId: String?)
