/*
 * Turns a stream response into a TopicStream. An extend response only moves an existing stream's
 * next pull date. Otherwise the reset part is parsed into topics, which are sorted and stamped
 * with a pull date.
 */
package com.drarino.appkit

internal class TopicStreamMapper(
    private val timeProvider: TimeProvider,
    private val topicsSorter: TopicsSorter
) {

  /**
   * Seconds become an absolute time: at now = 1,000,000 ms, 60 s gives 1,060,000 ms.
   */
  private fun toPullDateMs(timeToPullSeconds: Long) = timeProvider.nowMs + timeToPullSeconds * 1000

  private fun parseTopicStream(model: StreamModel?): TopicStream {
    // A missing reset ttp, or a null model, escapes as a plain Throwable rather than a retry-later
    // error.
    val ttpSeconds = model?.reset?.timeToPullSeconds ?: throw Throwable("Invalid ttp")
    return runCatching {
      val id = model.id
          ?: throw Throwable("Invalid topics model or model ID")
      val recs = model.reset?.recs ?: throw Throwable("No topics in response")
      val pullDateMs = toPullDateMs(ttpSeconds)
      val headers = recs.headers
      val originalTopics = ArrayList<EmPlasetTopic>(10)
      recs.forEach {
        val topicId = it[headers.getValue("to")].asString
        val name = it[headers.getValue("na")].asString
        val imgUrl = it[headers.getValue("cov")].asString
        val score = it[headers.getValue("sc")].asDouble
        val topicClassDescription = it[headers.getValue("toc")]?.asString
        originalTopics += EmPlasetTopic(topicId, name, imgUrl, score, topicClassDescription)
      }
      val sortedTopics = topicsSorter.sortByTopicTypeAndScore(originalTopics)
      TopicStream(id, pullDateMs, sortedTopics)
    }.getOrElse {
      // Any failure once the ttp is known, such as a missing id, header or value, becomes a
      // retry-later error carrying that ttp.
      throw RetryLaterStreamException(ttpSeconds, it, it.toString())
    }
  }

  private fun withPullDate(stream: TopicStream?, timeToPullSeconds: Long) = stream?.copy(
      nextPullDateMs = toPullDateMs(timeToPullSeconds))
      ?: throw RetryLaterStreamException(timeToPullSeconds, null, null)

  fun map(stream: TopicStream?, model: StreamModel?) =
      model?.extend?.timeToPullSeconds?.let {
        withPullDate(stream, it)
      } ?: parseTopicStream(model)
}
