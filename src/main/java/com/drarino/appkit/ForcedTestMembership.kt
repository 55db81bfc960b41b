/*
 * Gson-mapped record of a test name and whether membership holds.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class ForcedTestMembership (
        @SerializedName("tt")
        val testName: String,
        @SerializedName("is_member")
        val isMember: Boolean)
