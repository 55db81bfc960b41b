/*
 * Reports a fallback ad load's start, its failure message or the unit key that filled.
 */
package com.bralerix.nativead;

public interface AdLoadCallback {
    void onLoadStart();
    void onLoadFailed(String errorMessage);
    void onLoadSuccess(String unitKey);
}
