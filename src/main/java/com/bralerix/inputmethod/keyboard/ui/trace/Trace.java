/*
 * A named handle for reading and writing attributes kept by a TraceHost. put and get pass straight
 * to the host, and they do nothing or return null once the host is cleared. Traces come from a
 * TracePool, and recycle removes the trace from the state service's registry before handing it
 * back to the pool, which clears its host and name.
 */
package com.bralerix.inputmethod.keyboard.ui.trace;

import com.bralerix.inputmethod.keyboard.service.SuggestionRegistry;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

public class Trace {
    protected TraceHost host;
    protected TracePool pool;
    protected String name;
    private TraceListener listener;

    public Trace(String name, TraceHost host, TracePool pool) {
        this.name = name;
        this.host = host;
        this.pool = pool;
    }

    public Trace put(String key, Object value) {
        // Returns this so several puts can be chained.
        if (host == null)
            return this;
        host.writeAttribute(this, key, value);
        return this;
    }

    public Object get(String key) {
        if (host == null)
            return null;
        return host.readAttribute(this, key);
    }

    public void recycle() {
        SuggestionRegistry registry = (SuggestionRegistry) ServiceManager.getService(ServiceType.SERVICE_STATE);
        registry.removeItem(this);
        pool.returnToPool(this);
    }

    public String getName() {
        return name;
    }

    public String getHostName() {
        return host.name;
    }

    public TraceListener getListener() {
        return listener;
    }
}
