package com.android.inputmethod.keyboard;

/**
 * Key layout information a keyboard hands to the suggestion engine with each lookup.
 * Dictionaries receive only its handle.
 */
public class ProximityInfo {
    private final long nativeHandle;

    public ProximityInfo(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }
}
