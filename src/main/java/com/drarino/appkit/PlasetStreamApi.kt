/*
 * Fetches the next plaset stream by checking connectivity, reading cached object IDs from the
 * database, calling the plaset endpoint with the previous stream's ID and cache timestamp, and
 * building a PlasetStream from the reply. Topics are checked in the order extend, reset, diff, and
 * the first one present wins.
 */
package com.drarino.appkit

import io.reactivex.Single

internal class PlasetStreamApi(
        private val kapi: Kapi,
        private val timeProvider: TimeProvider,
        private val dbHolder: DatabaseHolder,
        private val connectivityManagerHolder: ConnectivityManagerHolder,
        private val plasetDiffProcessor: PlasetDiffProcessor
) : StreamApi<PlasetStream> {

    override fun get(lastStream: PlasetStream?): Single<PlasetStream> {
        return Single
                .create<PlasetCachedObjectIds> {
                    // The check runs on subscription, before the database read, so an offline call
                    // fails with NetworkUnavailableException without reading the database.
                    if (!connectivityManagerHolder.isNetworkAvailable()) {
                        it.onError(NetworkUnavailableException())
                    } else {
                        it.onSuccess(dbHolder.readCachedObjectIds())
                    }
                }
                .flatMap {
                    kapi.getPlaset(lastStream?.id, lastStream?.cacheTimestamp, it)
                }
                .map {
                    buildStream(it, lastStream)
                }
    }

    private fun buildStream(model: PlasetStreamModel, lastStream: PlasetStream?): PlasetStream {
        val platformExtraData = model.data?.stream?.psx
        val now = timeProvider.getNowMs()
        if (model.data?.topics?.plasetExtend != null) {
            // The pull delay is in seconds and defaults to 600; for example, now = 1000 ms plus
            // 600 s gives 601000 ms.
            val nextPullDateMs = now + 1000 * (model.data?.topics?.plasetExtend?.timeToPullSeconds
                    ?: 600L)
            // Extend keeps the previous plaset and updates only the pull date and extra data, so
            // it fails when there is no prior stream.
            return lastStream?.copy(
                    nextPullDateMs = nextPullDateMs,
                    platformExtraData = platformExtraData)
                    ?: throw IllegalStateException("Can't extend: no existing Plaset stream")
        } else if (model.data?.topics?.plasetReset?.plaset != null) {
            val nextPullDateMs = now +
                    1000 * (model.data.topics.plasetReset.timeToPullSeconds
                    ?: 600L)
            val plaset = Plaset(
                    model.data.topics.plasetReset.icpExtra,
                    model.data.topics.plasetReset.plaset)
            // The new stream's id is the plaset's own ID.
            val plasetId = plaset.plasetId ?: throw IllegalStateException("Plaset ID is null")
            return PlasetStream(plasetId, nextPullDateMs, model.data.topics.plasetReset.plaset.cacheTimestamp,
                    plaset, platformExtraData)
        } else if (model.data?.topics?.plasetDiff?.plaset?.objs != null) {
            val nextPullDateMs = now + 1000 * (model.data.topics.plasetDiff.timeToPullSeconds
                    ?: 600L)
            val objs = model.data.topics.plasetDiff.plaset.objs
            val cacheTimestamp = model.data.topics.plasetDiff.plaset.cacheTimestamp
            // A diff needs a prior stream; lastStream!! throws NullPointerException when there is
            // none.
            return plasetDiffProcessor.processDiff(objs, cacheTimestamp, nextPullDateMs,
                    platformExtraData, lastStream!!)
        }
        // No usable topic, so the caller is told to retry after the top-level delay, which is also
        // 600 s by default.
        throw RetryLaterStreamException(
                model.timeToPullSeconds ?: 600L,
                null, "Expecting plaset-reset, plaset-diff or plaset-extend")
    }
}
