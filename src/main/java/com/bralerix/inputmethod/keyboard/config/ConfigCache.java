package com.bralerix.inputmethod.keyboard.config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base for caches that refresh at most once per interval. Listeners are held through weak
 * references, so registering here does not keep a listener alive.
 */
public class ConfigCache<T extends ConfigCache.Listener> {

    private static final long refreshIntervalMillis = TimeUnit.DAYS.toMillis(1);
    protected final List<WeakReference<T>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<T>>());
    private long lastRefreshTime = 0;

    protected void onRefresh() {

    }

    public interface Listener {

    }

    /*
        Call to add a listener to listen configuration changing.
     */
    public void addListener(final T listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /*
        Call to stop a listener from listening to configuration changing.
     */
    public void removeListener(final T listener) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).get() == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    @Deprecated
    public void onListenerAdded(final Listener listener) {}

    /*
        Call when the listener may need to refresh the configuration.
        Override needsRefresh to control when to refresh configuration.
     */
    public final void refreshIfNeeded() {
        // The timestamp is marked before onRefresh runs. A refreshIfNeeded call made from inside
        // onRefresh then sees a fresh time and does not start a second refresh.
        if (!needsRefresh()) return;

        markRefreshed();
        onRefresh();
    }

    /*
        Check if need to refresh remote configuration.
        Default every *refreshIntervalMillis* to refresh.
        Override this to fit your custom case.
     */
    protected boolean needsRefresh() {
        // lastRefreshTime starts at 0, so the first check passes with the default rule.
        return System.currentTimeMillis() - lastRefreshTime >= refreshIntervalMillis;
    }

    protected void markRefreshed() {
        lastRefreshTime = System.currentTimeMillis();
    }

}
