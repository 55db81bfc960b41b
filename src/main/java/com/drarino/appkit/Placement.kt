/*
 * Placement read from JSON through Gson, naming its content ids, with mutable slots for resolved
 * contents and an advertisement.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class Placement(
  @SerializedName("xp") val placementId: String,
  @SerializedName("cos") val contentIds: List<String>,
  @SerializedName("xd") val placementData: String? = null,
  @SerializedName("sg") val segmentGroup: String? = null,
  @SerializedName("dc") val dataClass: String,
  @SerializedName("cg") val contentGroupId: String? = null,
  @SerializedName("ad") val adId: String? = null) {

  /**
   * These sit outside the constructor, so equals, hashCode and copy ignore them.
   */
  var contents: List<Content>? = null
  var advertisement : Advertisement? = null
}
