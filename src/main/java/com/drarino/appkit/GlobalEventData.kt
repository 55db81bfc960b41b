/*
 * Gson-mapped context fields for an event, written under short JSON keys; messageId and
 * numChatParticipants are non-nullable, while the other fields may be null.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class GlobalEventData(
        @SerializedName("gp")
        val geoPoint: String?,
        @SerializedName("ss")
        val sessionId: String?,
        @SerializedName("ch")
        val chatId: String?,
        @SerializedName("cp")
        val numChatParticipants: Int,
        @SerializedName("me")
        val messageId: String,
        @SerializedName("edp")
        val editorPackageName: String?,
        @SerializedName("edg")
        val editorSupportsGif: Boolean?
)
