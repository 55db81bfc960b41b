/*
 * Sends queued events in the background. Each call that passes its checks starts a new thread,
 * which stages a batch and hands it to the processor with the current identity. The thread then
 * confirms the batch or, on any Throwable, puts it back in the queue. The shared lock makes runs
 * from concurrent threads go one at a time.
 */
package com.drarino.appkit;

import kotlin.Unit;

public final class EventSyncHelper {

    private final EventQueue eventQueue;

    private final IdentityHolder identityHolder;

    private final ConnectivityManagerHolder connectivityManagerHolder;

    private final EventProcessor eventProcessor;

    private final Object lock = new Object();

    public EventSyncHelper(EventQueue eventQueue,
                           IdentityHolder identityHolder,
                           ConnectivityManagerHolder connectivityManagerHolder,
                           EventProcessor eventProcessor) {
        this.eventQueue = eventQueue;
        this.identityHolder = identityHolder;
        this.connectivityManagerHolder = connectivityManagerHolder;
        this.eventProcessor = eventProcessor;
    }

    public final void syncDevApp(boolean hasEvents) {
        // When there is nothing to send, no thread is started.
        if (!hasEvents) {
            return;
        }

        // Without a network the events stay queued for a later call.
        if (!connectivityManagerHolder.isNetworkAvailable()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    try {
                        EventPools pools = eventQueue.stageEvents();
                        eventProcessor.processEvents(identityHolder.getIdentity(), pools);
                        eventQueue.confirmStagedEvents();
                    } catch (Throwable ignore) {
                        // Because Throwable is caught, even runtime errors from the processor
                        // return the batch to the front of the queue instead of losing it.
                        eventQueue.rejectStagedEvents();
                    }
                    Unit unit = Unit.INSTANCE;
                }
            }
        }).start();
    }

}
