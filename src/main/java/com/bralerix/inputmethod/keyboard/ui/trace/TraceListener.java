/*
 * Callbacks TraceHost fires just before and just after each attribute read or write.
 */
package com.bralerix.inputmethod.keyboard.ui.trace;

public interface TraceListener {
    void onWriteStart(Trace trace,String key);
    void onWriteEnd(Trace trace,String key);
    void onReadStart(Trace trace,String key);
    void onReadEnd(Trace trace,String key);
}
