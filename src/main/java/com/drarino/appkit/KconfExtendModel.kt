/*
 * Gson model for a kconf-extend topic, holding only its time-to-pull in seconds.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class KconfExtendModel(@SerializedName("ttp") val timeToPullSeconds: Long?)
