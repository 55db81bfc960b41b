package com.drarino.appkit

/**
 * id holds the plaset ID. nextPullDateMs is absolute, on the same clock as
 * TimeProvider.getNowMs().
 */
internal data class PlasetStream(
        override val id: String,
        override val nextPullDateMs: Long,
        val cacheTimestamp: Long?,
        val plaset: Plaset,
        val platformExtraData: String?
) : Stream(id, nextPullDateMs)
