package com.drarino.appkit;

import java.util.List;

/** An analytics event queued for upload in the pool of its type. */
public interface NestedEvent {

    EventPools.Type getEventType();

    /** The keys of the flattened event, in column order. */
    List<String> getHeaders();
}
