/*
 * Serializable record of one experience opening, written by Gson under short keys; the origin,
 * session and cause fields are optional and default to null.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class ExperienceOpenEvent(
        @SerializedName("ex")
        val experienceId: String,
        @SerializedName("et")
        val experienceType: ExperienceType,
        @SerializedName("as")
        val timestamp: Long,
        @SerializedName("fex")
        val fromExperienceId: String? = null,
        @SerializedName("fet")
        val fromExperienceType: ExperienceType? = null,
        @SerializedName("ss")
        val appSessionId: String? = null,
        @SerializedName("ecc")
        val cause: ExperienceChangeCause? = null

): NestedEvent {
    override val eventType: EventPools.Type
        get() = EventPools.Type.EXPERIENCE_OPEN
    /**
     * Keys appear in the same order as the constructor's SerializedName fields.
     */
    override val headers: List<String>
        get() = listOf("ex", "et", "as", "fex", "fet", "ss", "ecc")
}
