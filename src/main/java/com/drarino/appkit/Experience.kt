/*
 * Identifies one experience; Gson writes its fields under the keys ex and et.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class Experience(
    @SerializedName("ex") val experienceId: String,
    @SerializedName("et") val experienceType: ExperienceType
)
