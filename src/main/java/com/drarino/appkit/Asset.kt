package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class Asset(
  @SerializedName("ra") val assetId: String,
  @SerializedName("co") val contentId: String?,
  @SerializedName("rw") val width: Int,
  @SerializedName("rh") val height: Int,
  @SerializedName("re") val fileExtension: String,
  @SerializedName("rf") val size: String,
  @SerializedName("url") private val url: String? = null
) {
  // Falls back to a URL built from the content id when none was given
  fun getUrl(): String? {
    // A given url always wins; with neither url nor content id the result is null.
    return if (url == null && contentId != null) {
      HelpersKt.getAssetUrl(contentId, assetId, fileExtension)
    } else {
      url
    }
  }
}
