/*
 * Gson maps short JSON keys onto the four identifier strings of an advertisement.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class Advertisement(
  @SerializedName("ad") val adId: String,
  @SerializedName("ca") val campaignId: String,
  @SerializedName("cl") val clientId: String,
  @SerializedName("av") val advertiserId: String
)
