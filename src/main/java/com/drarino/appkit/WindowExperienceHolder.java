/*
 * Tracks the experience open in a window and reports its open and close events, with timing, to
 * the session controller. Opening closes any current experience first and records the previous
 * one's id and type in the open event. Closing emits the time elapsed since the open. Pausing a
 * session closes the experience but keeps it, so resuming reopens the same experience with a fresh
 * start time.
 */
package com.drarino.appkit;

import kotlin.jvm.internal.Intrinsics;

public final class WindowExperienceHolder {

    private Experience currentExperience;
    /**
     * A null start time with a non-null experience marks one closed by a session pause and waiting
     * to be reopened.
     */
    private Long currentStartTimeMs;

    /**
     * Guards pause and resume, so repeated calls of either emit no extra events.
     */
    private boolean sessionPaused;

    private final KitSessionController service;
    private final TimeProvider timeProvider;

    public WindowExperienceHolder(KitSessionController service, TimeProvider timeProvider) {

        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(timeProvider, "timeProvider");

        this.service = service;
        this.timeProvider = timeProvider;
    }

    private final void switchExperience(final Experience newExperience, final ExperienceChangeCause cause, Experience previousExperience) {
        if (previousExperience != null) {
            closeCurrentExperience(cause, true);
        }
        long nowMs = this.timeProvider.getNowMs();
        SessionState session;
        this.service.enqueueNestedEvent(new ExperienceOpenEvent(newExperience.getExperienceId(), newExperience.getExperienceType(), nowMs, previousExperience != null ? previousExperience.getExperienceId() : null, previousExperience != null ? previousExperience.getExperienceType() : null, (session = this.service.getSession()) != null ? session.getSessionId() : null, cause));
        this.currentExperience = newExperience;
        this.currentStartTimeMs = Long.valueOf(nowMs);
    }

    /**
     * Emits a close event only when both an experience and its start time are set, so a second
     * close, or a close after a pause, sends nothing. Duration is now minus start; opened at 1000
     * ms and closed at 4000 ms gives 3000. With clearExperience false the experience is kept for
     * resume.
     */
    private final void closeCurrentExperience(ExperienceChangeCause cause, boolean clearExperience) {
        Experience experience = this.currentExperience;
        Long currentStartTimeMs2 = this.currentStartTimeMs;
        if (experience != null && currentStartTimeMs2 != null) {
            long nowMs = this.timeProvider.getNowMs();
            long longValue = nowMs - currentStartTimeMs2.longValue();
            SessionState session;
            this.service.enqueueNestedEvent(new ExperienceCloseEvent(experience.getExperienceId(), experience.getExperienceType(), nowMs, (session = this.service.getSession()) != null ? session.getSessionId() : null, Long.valueOf(longValue), cause));
            if (clearExperience) {
                this.currentExperience = null;
            }
            this.currentStartTimeMs = null;
        }
    }

    public final void close(ExperienceChangeCause cause) {
        Intrinsics.checkParameterIsNotNull(cause, "cause");
        closeCurrentExperience(cause, true);
    }

    public final void onSessionPause() {
        if (!this.sessionPaused) {
            closeCurrentExperience(ExperienceChangeCause.SESSION_PAUSE, false);
            this.sessionPaused = true;
        }
    }

    /**
     * Reopens with no previous experience, so no close event precedes it and the open event's
     * previous-experience fields are null.
     */
    public final void onSessionResume() {
        if (this.sessionPaused) {
            Experience experience = this.currentExperience;
            if (experience != null && this.currentStartTimeMs == null) {
                switchExperience(experience, ExperienceChangeCause.SESSION_RESUME, null);
            }
            this.sessionPaused = false;
        }
    }

    public final void open(Experience newExperience, ExperienceChangeCause cause) {
        Intrinsics.checkParameterIsNotNull(newExperience, "newExperience");
        Intrinsics.checkParameterIsNotNull(cause, "cause");
        switchExperience(newExperience, cause, this.currentExperience);
    }
}
