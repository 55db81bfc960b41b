/*
 * Wraps an optional cause and message together with a wait in seconds, which callers read back
 * through getTimeToPullSeconds. The masked constructor fills in omitted arguments with defaults.
 */
package com.drarino.appkit;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Stream download failure that carries the time to wait before retrying the download.
 */
public final class RetryLaterStreamException extends Throwable {

    private final long timeToPullSeconds;

    public RetryLaterStreamException(long timeToPullSeconds, Throwable throwable, String message) {
        super(message, throwable);
        this.timeToPullSeconds = timeToPullSeconds;
    }

    /**
     * Bit 2 of mask drops the cause to null, and bit 4 replaces the message with the cause's
     * toString, or with null when there is no cause. For example, mask 6 gives neither a cause nor
     * a message, while mask 4 with cause e gives the message e.toString().
     */
    public RetryLaterStreamException(long timeToPullSeconds, Throwable throwable, String message, int mask, DefaultConstructorMarker marker) {
        this(timeToPullSeconds, (mask & 2) != 0 ? null : throwable,
                (mask & 4) != 0
                        ? (((mask & 2) != 0 ? null : throwable) != null ? ((mask & 2) != 0 ? null : throwable).toString() : null)
                        : message);
    }

    public final long getTimeToPullSeconds() {
        return this.timeToPullSeconds;
    }
}
