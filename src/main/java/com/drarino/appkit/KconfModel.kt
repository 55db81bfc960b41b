/*
 * Gson model for one kconf configuration: its ID, kit properties, content rules and test names,
 * all nullable.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class KconfModel(
    @SerializedName("id") val id: String?,
    @SerializedName("kit_props") val kitProps: EmConfiguration?,
    @SerializedName("con_rules") val conRules: ContentRulesModel?,
    @SerializedName("tests") val tests: Set<String>?
)
