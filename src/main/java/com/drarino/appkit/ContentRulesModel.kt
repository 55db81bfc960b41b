/*
 * Gson model for content rules; bannedWords is nullable when banned_words is absent.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

public data class ContentRulesModel (
    @SerializedName("banned_words") val bannedWords: List<String>?
)
