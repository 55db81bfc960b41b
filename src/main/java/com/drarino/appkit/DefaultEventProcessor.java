/*
 * EventProcessor that hands each batch of event pools, with the caller's identity and the
 * ConfigRepository given at construction, to the static EventsUploader.sendEvents.
 */
package com.drarino.appkit;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/**
 * Just a wrapper for {@link com.drarino.appkit.EventsUploader}, nothing special
 */
public final class DefaultEventProcessor implements EventProcessor {
    private final ConfigRepository configRepository;

    public DefaultEventProcessor(@NotNull ConfigRepository configRepository) {
        Intrinsics.checkParameterIsNotNull(configRepository, "configRepository");

        this.configRepository = configRepository;
    }

    @Override
    public void processEvents(@NotNull Identity identity, @NotNull EventPools events) throws HttpErrorException, IOException {
        Intrinsics.checkParameterIsNotNull(identity, "identity");
        Intrinsics.checkParameterIsNotNull(events, "events");

        // HttpErrorException and IOException from the upload pass straight to the caller; nothing
        // is caught or retried here.
        EventsUploader.sendEvents(identity, configRepository, events);
    }
}
