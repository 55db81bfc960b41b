package com.drarino.appkit

/** An analytics event queued for upload in the pool of its type. */
interface NestedEvent {

    val eventType: EventPools.Type

    /** The keys of the flattened event, in column order. */
    val headers: List<String>
}
