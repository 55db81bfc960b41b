/*
 * Tracks one experience at a time for a fixed ExperienceType and reports each open and close as a
 * nested event to the KitSessionController. openedAtMs serves as the open flag: open sets it and
 * closeExperience clears it, so a repeated open or close does nothing. A normal close replaces
 * currentExperience with a fresh id. A session pause keeps the same experience, so the matching
 * resume reopens it, and pausedBySession pairs each pause with one resume.
 */
package com.drarino.appkit

/**
 * Coordinates opening and closing [Experience]s, which are used to logically group user activities.
 */
class ExperienceHolder(
    private val type: ExperienceType,
    private val service: KitSessionController,
    private val timeProvider: TimeProvider,
    private val guidGenerator: EmGuid.Generator
) {

    var currentExperience = createExperience()
        private set
    private var openedAtMs: Long? = null
    private var pausedBySession = false

    private fun createExperience() = Experience(
        guidGenerator.generateGuid(10),
        type
    )

    private fun closeExperience(
        cause: ExperienceChangeCause?,
        createFreshExperience: Boolean
    ): Boolean {
        // Only an open experience is closed; sessionTime is how long it stayed open, e.g. opened
        // at 1000 ms and closed at 4500 ms gives 3500.
        openedAtMs?.let { openedAt ->
            val timestamp = timeProvider.nowMs
            service.enqueueNestedEvent(ExperienceCloseEvent(
                experienceId = currentExperience.experienceId,
                experienceType = currentExperience.experienceType,
                timestamp = timestamp,
                appSessionId = service.session?.sessionId,
                sessionTime = timestamp - openedAt,
                cause = cause
            ))
            openedAtMs = null
            if (createFreshExperience) {
                currentExperience = createExperience()
            }
            return true
        }
        return false
    }

    fun open(
        cause: ExperienceChangeCause,
        fromExperience: Experience? = null
    ): Boolean {
        // If the experience is already open, no event is sent and false is returned.
        openedAtMs?.let { return false }

        val timestamp = timeProvider.nowMs
        service.enqueueNestedEvent(ExperienceOpenEvent(
            experienceId = currentExperience.experienceId,
            experienceType = currentExperience.experienceType,
            timestamp = timestamp,
            fromExperienceId = fromExperience?.experienceId,
            fromExperienceType = fromExperience?.experienceType,
            appSessionId = service.session?.sessionId,
            cause = cause
        ))
        openedAtMs = timestamp
        return true
    }

    fun close(cause: ExperienceChangeCause) {
        closeExperience(cause, createFreshExperience = true)
    }

    fun onSessionPause() {
        if (!pausedBySession) {
            // The paused flag is set only when something was actually closed, so pausing an
            // already closed experience makes the later resume a no-op.
            if (closeExperience(ExperienceChangeCause.SESSION_PAUSE, false)) {
                pausedBySession = true
            }
        }
    }

    fun onSessionResume() {
        if (pausedBySession) {
            if (open(cause = ExperienceChangeCause.SESSION_RESUME)) {
                pausedBySession = false
            }
        }
    }
}
