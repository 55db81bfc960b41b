/*
 * Two-stage buffer for outgoing events: events are appended to per-type queued pools, stageEvents
 * moves a bounded batch into staged pools, and the batch is then dropped by confirmStagedEvents or
 * returned by rejectStagedEvents. Every method that changes the pools locks this instance, so
 * these steps never interleave.
 */
package com.drarino.appkit;

import java.util.List;
import java.util.Map;

import kotlin.ranges.RangesKt;

public final class EventQueue {

    private final ConfigRepository configRepository;

    private final EventPools queuedEvents;

    private final EventPools stagedEvents;

    public EventQueue(ConfigRepository configRepository) {
        this.configRepository = configRepository;
        this.queuedEvents = new EventPools();
        this.stagedEvents = new EventPools();
    }

    public final synchronized void confirmStagedEvents() {
        // After a successful send the staged batch is discarded, so those events are not sent
        // again.
        stagedEvents.clear();
    }

    public final synchronized void enqueueEvent(NestedEvent event) {
        // Within a pool, events keep the order in which they arrived.
        queuedEvents.get(event.getEventType()).add(event);
    }

    public final EventPools getQueuedEvents() {
        return queuedEvents;
    }

    public final EventPools getStagedEvents() {
        return stagedEvents;
    }

    // Puts the staged events back at the front of their queued pools
    public final void rejectStagedEvents() {
        synchronized (this) {
            for (Map.Entry<EventPools.Type, EventPool> entry : stagedEvents.entrySet()) {
                EventPools.Type eventType = entry.getKey();
                EventPool stagedPool = entry.getValue();
                if (stagedPool.isEmpty()) {
                    continue;
                }

                EventPool queuedEvents = this.queuedEvents.get(eventType);
                // Inserting at index 0 keeps the oldest events first: staged [a,b] with queue [c]
                // gives queue [a,b,c].
                queuedEvents.addAll(0, stagedPool);
                stagedPool.clear();
            }

            stagedEvents.clear();
        }
    }

    // Moves up to the batch size limit of events per pool from the queue to the staging area
    public final EventPools stageEvents() {
        synchronized (this) {
            // A limit of 0 or less becomes 1, so each non-empty pool still stages at least one
            // event and the queue can drain.
            int limit = RangesKt.coerceAtLeast(configRepository.getEventBatchSizeLimit(), 1);

            for (Map.Entry<EventPools.Type, EventPool> entry : queuedEvents.entrySet()) {
                EventPools.Type eventType = entry.getKey();
                EventPool queuedPool = entry.getValue();
                if (queuedPool.isEmpty()) {
                    continue;
                }

                if (queuedPool.size() <= limit) {
                    EventPool stagedPool = stagedEvents.get(eventType);
                    stagedPool.addAll(queuedPool);
                    queuedPool.clear();
                } else {
                    // The subList is a view of the queue, so clearing it removes the staged events
                    // from the queued pool: with 5 queued and a limit of 2, 2 are staged and 3
                    // remain.
                    List<NestedEvent> fragment = queuedPool.subList(0, limit);

                    EventPool stagedPool = stagedEvents.get(eventType);
                    stagedPool.addAll(fragment);
                    fragment.clear();
                }
            }

            // The live staged pools are returned, not a copy. Staging again before a confirm or
            // reject appends the new batch behind the unconfirmed one.
            return stagedEvents;
        }
    }

}
