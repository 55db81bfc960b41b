/*
 * A Stream subtype that adds a topic list to the id and pull time.
 */
package com.drarino.appkit

internal data class TopicStream(
    private val id: String,
    private val nextPullDateMs: Long,
    val topics: List<EmPlasetTopic>
) : Stream(id, nextPullDateMs)
