/*
 * Single-method callback invoked with no arguments when an operation completes.
 */
package com.bralerix.ui.callback;

public interface OnCompleteListener {
    void onComplete();
}
