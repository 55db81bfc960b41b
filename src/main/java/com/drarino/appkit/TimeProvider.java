package com.drarino.appkit;

/** The current time, replaceable in tests. */
public interface TimeProvider {

    long getNowMs();
}
