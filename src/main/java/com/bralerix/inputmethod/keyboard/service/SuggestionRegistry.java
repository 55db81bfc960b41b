package com.bralerix.inputmethod.keyboard.service;

import com.bralerix.inputmethod.keyboard.ui.trace.Trace;
import com.bralerix.inputmethod.keyboard.ui.trace.TraceHost;
import com.bralerix.inputmethod.keyboard.ui.trace.TraceListener;
import com.bralerix.inputmethod.keyboard.ui.trace.TracePool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared UI state (ServiceType.SERVICE_STATE). Each state name has one host holding its values in
 * memory; modules get items on a host, so items made by different modules for the same name read
 * and write the same values. Items are pooled traces and are kept here until recycled.
 */
public class SuggestionRegistry implements ServiceModule {
    private static final int POOL_SIZE = 10;

    private final TracePool pool = new TracePool(POOL_SIZE);
    private final Map<String, TraceHost> hosts = new HashMap<>();
    /** Live items keyed by "module/name". */
    private final Map<String, Trace> items = new HashMap<>();

    @Override
    public void prepare() {
    }

    @Override
    public void start() {
    }

    /**
     * Returns the item of module on the state called name. A module asking again before
     * recycling its item gets the same one back.
     */
    public synchronized Trace createItem(String module, String name) {
        String key = module + "/" + name;
        Trace item = items.get(key);
        if (item != null) {
            return item;
        }
        TraceHost host = hosts.get(name);
        if (host == null) {
            host = new StateHost(name);
            hosts.put(name, host);
        }
        item = pool.obtain(module, host);
        items.put(key, item);
        return item;
    }

    /**
     * Forgets a recycled item; the values of its state stay for the other items.
     */
    public synchronized void removeItem(Trace item) {
        Iterator<Trace> iterator = items.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == item) {
                iterator.remove();
                return;
            }
        }
    }

    private static class StateHost extends TraceHost {
        StateHost(String name) {
            super(name);
        }

        @Override
        public TraceListener getListener() {
            return null;
        }
    }
}
