package com.drarino.appkit

/**
 * id is the kconf id, never null here; tests may be null.
 */
internal data class KconfStream(
    override val id: String,
    override val nextPullDateMs: Long,
    val kconf: Kconf,
    val tests: Set<String>?
) : Stream(id, nextPullDateMs)
