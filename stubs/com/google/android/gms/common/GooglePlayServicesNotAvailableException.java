// Stand-in for Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

/** Thrown when Google Play services is not on the device. */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available, error " + errorCode);
    }
}
