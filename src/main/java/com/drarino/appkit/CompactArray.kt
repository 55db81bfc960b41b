/*
 * Holds JSON array rows alongside a map from header names to integers.
 */
package com.drarino.appkit

import com.google.gson.JsonArray

data class CompactArray(val headers: Map<String, Int>) : ArrayList<JsonArray>()
