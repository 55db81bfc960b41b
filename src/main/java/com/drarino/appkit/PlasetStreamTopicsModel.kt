/*
 * Gson model of three topics keyed by hyphenated names: reset and diff share
 * PlasetResetOrDiffModel with different object types, plus extend.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class PlasetStreamTopicsModel(
    @SerializedName("plaset-reset")
    val plasetReset: PlasetResetOrDiffModel<PlasetObjectsResetModel>?,
    @SerializedName("plaset-diff")
    val plasetDiff: PlasetResetOrDiffModel<PlasetObjectsDiffModel>?,
    @SerializedName("plaset-extend")
    val plasetExtend: PlasetExtendModel
)
