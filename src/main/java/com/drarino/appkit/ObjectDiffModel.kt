/*
 * Gson-mapped diff of one object kind: strings to remove, JSON objects to add or update, and
 * header names.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class ObjectDiffModel(
  @SerializedName("#header") val headers: List<String>?,
  @SerializedName("-") val remove: List<String>?,
  @SerializedName("+") val add: com.google.gson.JsonObject?,
  @SerializedName("-+") val update: com.google.gson.JsonObject?
)
