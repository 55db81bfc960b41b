/*
 * Builds the kit's identity record for Gson, which writes each field under its short
 * SerializedName key.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class KitDescriptor private constructor(
        @SerializedName("ver") val version : String,
        @SerializedName("id") val kitID: String,
        @SerializedName("plat") val platform: String) {
    companion object {
        /**
         * Created once when the companion loads, so every descriptor from create shares this ID.
         */
        private val kitGuid = EmGuid.generator.generateGuid()

        @JvmStatic
        fun create(): KitDescriptor = KitDescriptor(
                version = "3.8.8",
                kitID = kitGuid,
                platform = "and"
        )
    }
}
