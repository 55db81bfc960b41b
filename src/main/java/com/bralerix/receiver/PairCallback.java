package com.bralerix.receiver;

/**
 * Callback to take two argument of String.
 */
public interface PairCallback {
    /**
     * @param arg1 argument1
     * @param arg2 argument2
     */
    void onPair(String arg1, String arg2);
}
