// Stand-in for the Messenger platform's MessengerThreadParams: what Messenger tells an app it opened from a thread.
package com.facebook.messenger;

/** The Messenger thread an app was opened from, and the metadata of the item it came for. */
public class MessengerThreadParams {
    /** Token of the thread to reply to. */
    public final String threadToken;
    /** Metadata the app attached to the item when it shared it earlier. */
    public final String metadata;

    public MessengerThreadParams(String threadToken, String metadata) {
        this.threadToken = threadToken;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "MessengerThreadParams{threadToken=" + threadToken + ", metadata=" + metadata + "}";
    }
}
