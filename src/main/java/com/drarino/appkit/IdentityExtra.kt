/*
 * Optional identity data nested in Identity under "identity_extra"; every field may be null and
 * maps to the Gson key shown.
 */
package com.drarino.appkit

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class IdentityExtra(
    @SerializedName("att")
    val appTestGroupId: String?,
    @SerializedName("app_configuration")
    val devConfig: EmConfiguration?,
    @SerializedName("icp")
    val icpExtra: JsonElement?,
    @SerializedName("tt")
    val tests: Set<String>?)
