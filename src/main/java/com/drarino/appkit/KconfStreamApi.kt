/*
 * Fetches the kconf stream through Kapi, passing the previous stream's ID, and turns each response
 * into a KconfStream. An extend topic only pushes back the existing stream's next pull date.
 * Otherwise a reset topic builds a new stream from its mapped config. A response with neither
 * topic makes the caller retry later.
 */
package com.drarino.appkit

import io.reactivex.Single

internal class KconfStreamApi(
    private val kapi: Kapi,
    private val timeProvider: TimeProvider,
    private val mapper: KconfMapper
) : StreamApi<KconfStream> {

    private fun buildStream(model: KconfStreamModel, stream: KconfStream?): KconfStream {
        val now = timeProvider.getNowMs()
        val extendModel = model.data?.topics?.kconfExtend
        // Extend is checked first, so it wins when a response carries both topics.
        if (extendModel != null) {
            // only push back the next pull date of the existing stream
            val nextPullOffset = model.data?.topics?.kconfExtend?.timeToPullSeconds ?: 600L
            // For example, a ttp of 30 gives now + 30000 ms. A missing ttp falls back to 600 s.
            val nextPullDateMs = now + (nextPullOffset * 1000)
            if (stream != null) {
                return stream.copy(nextPullDateMs = nextPullDateMs)
            } else {
                throw IllegalStateException("Can't extend: no existing Kconf stream")
            }
        }
        val resetModel = model.data?.topics?.kconfReset?.config
        if (resetModel == null) {
            val inSeconds = model.timeToPullSeconds ?: 600L
            // The retry delay comes from the response's top-level ttp, not from a topic's.
            throw RetryLaterStreamException(inSeconds, null, "Expecting kconf-reset or kconf-extend")
        }

        // build a new stream from the reset config
        val nextPullOffset = model.data?.topics?.kconfReset?.timeToPullSeconds ?: 600L
        val nextPullDateMs = now + (nextPullOffset * 1000)
        val mappedKconf = mapper.map(model.data!!.topics!!.kconfReset!!.config!!)
        val serverConfig = mappedKconf.first
        val tests = mappedKconf.second
        val kconfId = resetModel.id
        if (kconfId != null) {
            return KconfStream(kconfId, nextPullDateMs, serverConfig, tests)
        }
        else {
            throw IllegalStateException("Kconf ID is null")
        }
    }


    override fun get(lastStream: KconfStream?): Single<KconfStream> {
        return kapi.getKconf(lastStream?.id).map { buildStream(it, lastStream) }
    }
}
