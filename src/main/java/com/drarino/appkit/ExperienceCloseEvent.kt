/*
 * Records the closing of an experience as a nested event of type EXPERIENCE_CLOSE; the session
 * fields and the cause default to null when they are not given.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class ExperienceCloseEvent(
    @SerializedName("ex") val experienceId: String,
    @SerializedName("et") val experienceType: ExperienceType,
    @SerializedName("as") val timestamp: Long,
    @SerializedName("ss") val appSessionId: String? = null,
    @SerializedName("sst") val sessionTime: Long? = null,
    @SerializedName("ecc") val cause: ExperienceChangeCause? = null
) : NestedEvent {

    override val eventType get() = EventPools.Type.EXPERIENCE_CLOSE

    /**
     * Repeats the six SerializedName keys in constructor order.
     */
    override val headers: List<String>
        get() = listOf(
            "ex", "et", "as", "ss", "sst", "ecc"
        )
}
