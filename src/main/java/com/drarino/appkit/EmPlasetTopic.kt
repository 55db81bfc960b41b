/*
 * Holds one topic's data and maps its raw class string to a TopicClass.
 */
package com.drarino.appkit

data class EmPlasetTopic(
    val topicId: String,
    val name: String,
    val coverImage: String,
    val score: Double,
    val topicClassStr: String?
) {
    enum class TopicClass(val value: String?) {
        EDITORIAL("e"),
        SMART("d"),
        UNKNOWN(null);

        companion object {
            /**
             * A null or unmatched string yields UNKNOWN, so the lookup never fails.
             */
            fun find(s: String?) = values().find { it.value == s } ?: UNKNOWN
        }
    }

    val topicClass
        get() = TopicClass.find(topicClassStr)
}
