/*
 * A Stream that also holds a plaset, its cache timestamp and extra platform data.
 */
package com.drarino.appkit

internal data class PlasetStream(
        private val id: String,
        private val nextPullDateMs: Long,
        val cacheTimestamp: Long?,
        val plaset: Plaset,
        val platformExtraData: String?
) : Stream(id, nextPullDateMs)
