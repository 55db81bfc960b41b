package com.drarino.appkit

/**
 * nextPullDateMs is an absolute time in milliseconds, computed from the server's time-to-pull.
 */
internal data class TopicStream(
    override val id: String,
    override val nextPullDateMs: Long,
    val topics: List<EmPlasetTopic>
) : Stream(id, nextPullDateMs)
