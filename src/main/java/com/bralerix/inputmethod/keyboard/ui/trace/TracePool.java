/*
 * Recycles Trace objects in a fixed-size pool. obtain reuses a pooled trace with the new name and
 * host, or creates one when the pool is empty. Every path into and out of the pool clears host and
 * name.
 */
package com.bralerix.inputmethod.keyboard.ui.trace;

import androidx.core.util.Pools;

public class TracePool extends Pools.SimplePool {
    public TracePool(int maxPoolSize) {
        super(maxPoolSize);
    }

    public Trace obtain(String name, TraceHost host) {
        Trace trace = takeFromPool();
        if (trace == null) {
            trace = new Trace(name, host, this);
        } else {
            trace.host = host;
            trace.name = name;
        }
        return trace;
    }

    @Override
    public Object acquire() {
        return takeFromPool();
    }

    public boolean returnToPool(Trace trace) {
        trace.host = null;
        trace.name = null;
        // False means the pool is full and the trace is not kept; releasing a trace that is
        // already in the pool throws IllegalStateException.
        return super.release(trace);
    }

    @Override
    public boolean release(Object obj) {
        return returnToPool((Trace) obj);
    }

    public Trace takeFromPool() {
        Trace trace = (Trace) super.acquire();
        if (trace != null) {
            trace.host = null;
            trace.name = null;
        }

        return trace;
    }
}
