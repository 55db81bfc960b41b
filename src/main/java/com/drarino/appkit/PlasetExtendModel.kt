/*
 * Holds an optional pull delay in seconds, read from JSON.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetExtendModel(
  @SerializedName("ttp") val timeToPullSeconds: Long?)
