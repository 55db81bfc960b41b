/*
 * Describes a sent chat message as a MESSAGE_SEND NestedEvent, serialized under the short keys set
 * on each field.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

internal data class MessageSendEvent(
        @SerializedName("me") val messageId: String?,
        @SerializedName("as") val timestamp: Long,
        @SerializedName("ss") val sessionId: String?,
        @SerializedName("gp") val geoPoint: String?,
        @SerializedName("mc") val messageCount: Int,
        @SerializedName("ch") val chatId: String?,
        @SerializedName("cp") val numberOfParticipants: Int?,
        @SerializedName("cln") val characterLength: Int,
        @SerializedName("wln") val wordLength: Int) : NestedEvent {
    override val eventType: EventPools.Type
        get() = EventPools.Type.MESSAGE_SEND

    /**
     * Matches the SerializedName keys in field order, so adding or renaming a field needs the same
     * change here.
     */
    override val headers: List<String>
        get() = listOf("me", "as", "ss", "gp", "mc", "ch", "cp", "cln", "wln")
}
