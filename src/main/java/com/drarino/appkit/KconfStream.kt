/*
 * A Stream that holds a mapped Kconf and its tests, keyed by ID and next pull time.
 */
package com.drarino.appkit

internal data class KconfStream(
    private val id: String,
    private val nextPullDateMs: Long,
    val kconf: Kconf,
    val tests: Set<String>?
) : Stream(id, nextPullDateMs)
