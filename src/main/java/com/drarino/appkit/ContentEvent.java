/*
 * Immutable event record pairing an EventPools type with its ContentEventData and a timestamp.
 * Gson writes the timestamp under "as", the same short code that ContentEventKt.fieldNames maps to
 * timestamp. getHeaders returns all of that table's short codes as a fresh list in declaration
 * order.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ContentEvent implements NestedEvent {
    private final ContentEventData contentEventData;
    private final EventPools.Type eventType;
    @SerializedName("as")
    private final long timestamp;

    public ContentEvent(EventPools.Type eventType, ContentEventData contentEventData, long timestamp) {
        this.eventType = eventType;
        this.contentEventData = contentEventData;
        this.timestamp = timestamp;
    }

    public final ContentEventData getContentEventData() {
        return this.contentEventData;
    }

    @Override
    public EventPools.Type getEventType() {
        return this.eventType;
    }

    @Override
    public List<String> getHeaders() {
        return CollectionsKt.toList(ContentEventKt.fieldNames.keySet());
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
