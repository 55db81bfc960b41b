/*
 * Keeps one shared GlobalEventData snapshot and publishes each replacement through a
 * BehaviorSubject, which replays the latest value to new subscribers. Each setter copies the
 * current snapshot with a few fields changed and hands it to updateGlobalEventData, which stores
 * and emits it. The setters and the getter synchronize on the holder, so concurrent updates cannot
 * overwrite each other's fields.
 */
package com.drarino.appkit

import io.reactivex.subjects.BehaviorSubject

/**
 * Holds & updates environmental data (e.g. messageId, lat/long, chat and session info)
 */
internal class EventDataHolder(private val guidGenerator: EmGuid.Generator) {

    companion object {

        /**
         * Built on first access; lazy defaults to synchronized initialization, so every caller
         * shares one holder.
         */
        @JvmStatic
        val instance: EventDataHolder by lazy {
            EventDataHolder(EmGuid.generator)
        }
    }

    private var globalEventData = createGlobalEventData()
    private val globalEventDataSubject = BehaviorSubject.createDefault(globalEventData)

    var geoPointFormatter = CoordinateFormatter()

    @Synchronized
    fun getGlobalEventData(): GlobalEventData = globalEventData

    @Synchronized
    private fun updateGlobalEventData(data: GlobalEventData) {
        globalEventData = data
        globalEventDataSubject.onNext(data)
    }

    private fun createGlobalEventData(): GlobalEventData = GlobalEventData(
        editorPackageName = null,
        editorSupportsGif = null,
        geoPoint = null,
        numChatParticipants = 0,
        messageId = guidGenerator.generateGuid(),
        sessionId = null,
        chatId = null
    )

    fun observeGlobalEventData(): BehaviorSubject<GlobalEventData> {
        return globalEventDataSubject
    }

    @Synchronized
    fun resetMessageId() {
        val current = globalEventData
        updateGlobalEventData(current.copy(messageId = guidGenerator.generateGuid()))
    }

    @Synchronized
    fun setChat(chatId: String, numChatParticipants: Int) {
        updateGlobalEventData(globalEventData.copy(
            chatId = chatId,
            numChatParticipants = numChatParticipants
        ))
    }

    @Synchronized
    fun setLatLong(lat: Double, lng: Double) {
        // Coordinates are formatted into a single value before storage; replacing
        // geoPointFormatter affects only later updates.
        val geoPoint = geoPointFormatter.formatPair(lat, lng)
        updateGlobalEventData(globalEventData.copy(geoPoint = geoPoint))
    }

    @Synchronized
    fun setSession(session: SessionState) {
        val current = globalEventData
        updateGlobalEventData(current.copy(
            sessionId = session.sessionId,
            editorPackageName = session.extraDataPayload,
            editorSupportsGif = session.getExtraDataList()?.contains("image/gif")
        ))
    }
}
