/*
 * Turns the dev-option string of forced test groups into a membership list, serialized as
 * force_test_membership. Returns null when the string does not parse.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class KapiInternalParams private constructor(
    @SerializedName("force_test_membership")
    private val memberships: List<ForcedTestMembership>
) {
    companion object {
        @JvmStatic
        fun create(config: ConfigRepository): KapiInternalParams? =
            try {
                config.devOptionForceTestGroups
                    .split("&&")
                    .map {
                        val parts = it.split(",")
                        // For example, "a,1&&b,0" yields (a, true) and (b, false). An entry with
                        // no comma or a non-integer flag throws and ends in the catch.
                        ForcedTestMembership(parts[0], parts[1].toInt() == 1)
                    }
                    .let { KapiInternalParams(it) }
            } catch (t: Throwable) {
                null
            }
    }
}
