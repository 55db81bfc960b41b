package com.drarino.appkit;

import io.reactivex.Single;

public interface StreamApi<S extends Stream> {
    /** time in seconds */
    public static final long DEFAULT_TIME_TO_PULL_S = 600;
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Gets the newer version of the given stream. {@code s} is null when no cached stream is available.
     */
    Single<S> get(S s);

    final class Companion {
        /**
         * Same 600 s (10 minutes) as the interface field; change both together.
         */
        public static final long DEFAULT_TIME_TO_PULL_S = 600L;
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
