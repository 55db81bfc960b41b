/*
 * Forwards tray, content-preview, window and session events to three experience holders, tagging
 * each open or close with an ExperienceChangeCause. Pause and resume reach all three holders in
 * the same order: tray, content preview, window. One process-wide instance is created lazily and
 * wires every holder to EmKit's contextual manager and the system time provider.
 */
package com.drarino.appkit

class ExperienceManager constructor(
        private val trayHolder: ExperienceHolder,
        private val contentPreviewHolder: ExperienceHolder,
        private val windowHolder: WindowExperienceHolder
) {

    /**
     * Reads the tray holder's current experience on every access, so the value can change between
     * reads and may be null.
     */
    val trayContentsExperienceData: Experience?
        get() = trayHolder.currentExperience

    fun onContentPreviewClose() {
        contentPreviewHolder.close(ExperienceChangeCause.TYPING)
    }

    fun onContentPreviewOpen(): Boolean = contentPreviewHolder.open(ExperienceChangeCause.TYPING)

    /**
     * A true flag closes all three holders with SESSION_PAUSE, while false calls each holder's own
     * onSessionPause hook instead.
     */
    fun onSessionPause(paused: Boolean) {
        if (paused) {
            trayHolder.close(ExperienceChangeCause.SESSION_PAUSE)
            contentPreviewHolder.close(ExperienceChangeCause.SESSION_PAUSE)
            windowHolder.close(ExperienceChangeCause.SESSION_PAUSE)
        } else {
            trayHolder.onSessionPause()
            contentPreviewHolder.onSessionPause()
            windowHolder.onSessionPause()
        }
    }

    fun onSessionResume() {
        trayHolder.onSessionResume()
        contentPreviewHolder.onSessionResume()
        windowHolder.onSessionResume()
    }

    fun onTrayClose(cause: ExperienceChangeCause) {
        trayHolder.close(cause)
    }

    fun onTrayOpen(cause: ExperienceChangeCause): Boolean = trayHolder.open(cause)

    /**
     * Passes the preview's current experience, possibly null, as the origin of the tray open, and
     * the Boolean result of open is dropped.
     */
    fun onTrayOpenFromContentPreview() {
        val fromExperiencePreview = contentPreviewHolder.currentExperience
        trayHolder.open(ExperienceChangeCause.TAP_CONTENT_PREVIEW, fromExperiencePreview)
    }

    /**
     * A null screen closes the window experience, using the same cause.
     */
    fun onWindowScreenChanged(screen: WindowScreen?, cause: ExperienceChangeCause) {
        if (screen != null) {
            windowHolder.open(screen.experience, cause)
        } else {
            windowHolder.close(cause)
        }
    }

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so the holders are built only once, on the first
         * access to instance.
         */
        private val lazyInstance = lazy {
            val emkit = EmKit.getInstance()
            val contextualManager = emkit.contextualManager
            val timeProvider = SystemTimeProvider
            val guidGenerator = EmGuid.generator

            val trayHolder = ExperienceHolder(ExperienceType.FILTER_TRAY, contextualManager,
                    timeProvider, guidGenerator)
            val contentPreviewHolder = ExperienceHolder(ExperienceType.CONTENT_PREVIEW,
                    contextualManager, timeProvider, guidGenerator)
            val windowHolder = WindowExperienceHolder(contextualManager, timeProvider)

            ExperienceManager(trayHolder, contentPreviewHolder, windowHolder)
        }

        @JvmStatic
        val instance: ExperienceManager by lazyInstance
    }

}
