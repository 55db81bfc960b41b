/*
 * Keeps one process-wide application config, backed by a JSON file named normal_config in the app
 * files directory and refreshed from the server through a Retrofit call. getConfig returns the
 * in-memory copy, otherwise reads and parses the file, and starts a fetch when the file is stale,
 * or when it is missing or unparsable and no fetch is loading. onResponse replaces the in-memory
 * copy, writes it back to the file and notifies listeners, and the loading flag set in onRefresh
 * keeps needsRefresh from starting another fetch until a callback clears it.
 */
package com.bralerix.inputmethod.keyboard.config;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.kikatech.storage.file.FileStorage;
import com.bralerix.application.AppContext;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppConfigCache extends ConfigCache<AppConfigCache.AppConfigListener> implements Callback<ResultData<AppConfig>> {

    /**
     * Age limit for the stored file. Example: a file written 25 hours ago is 90,000,000 ms old, at
     * least 86,400,000, so it counts as expired; at 23 hours it does not.
     */
    private final long refreshIntervalMillis3 = TimeUnit.DAYS.toMillis(1);
    protected static AppConfigCache instance;
    private FileStorage storage;
    protected AppConfig config = null;
    protected Call<ResultData<AppConfig>> pendingCall;

    private boolean loading = false;

    private AppConfigCache() {
        createStorage();
    }

    private void saveConfig(AppConfig config) {
        if (config == null) return;
        try {
            String value = LoganSquare.serialize(config);
            storage.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks on ConfigCache.class, the same lock StickerConfigCache.getInstance uses, so the two
     * singletons are never created concurrently.
     */
    public static AppConfigCache getInstance() {
        synchronized (ConfigCache.class) {
            if (instance == null) {
                instance = new AppConfigCache();
            }
        }
        return instance;
    }

    private void createStorage() {
        storage = new FileStorage(new File(AppContext.getContext().getFilesDir(), "normal_config"));
    }

    /**
     * A stored config is returned even when stale, and staleness only starts a background fetch.
     * onRefresh is called directly here, so the base class's lastRefreshTime is not updated.
     * Returns null when nothing usable is stored.
     */
    private AppConfig loadOrFetch() {
        AppConfig config = readStoredConfig();
        if (config != null) {
            if (isStorageExpired()) {
                onRefresh();
            }
            this.config = config;
            return this.config;
        }

        if (!loading) {
            onRefresh();
        }
        return null;
    }

    private AppConfig readStoredConfig() {
        String value = storage.read();
        if (value != null && !TextUtils.isEmpty(value)) {
            try {
                return LoganSquare.parse(value, new ParameterizedType<AppConfig>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private boolean hasNoConfig() {
        return config == null;
    }

    private boolean isStorageExpired() {
        return System.currentTimeMillis() - storage.getLastModifiedTime() >= refreshIntervalMillis3;
    }

    @Override
    public void addListener(final AppConfigListener listener) {
        super.addListener(listener);
    }

    @Override
    protected boolean needsRefresh() {
        if (loading) return false;
        // A file younger than a day blocks a refresh even when no config is held in memory; only
        // past that age does a missing config force one without consulting lastRefreshTime.
        if (!isStorageExpired()) return false;
        if (hasNoConfig()) return true;
        return super.needsRefresh();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        if (pendingCall != null) {
            pendingCall.cancel();
        }

        loading = true;
        pendingCall = RequestManager.getInstance().getApi().getAppConfig();
        pendingCall.enqueue(this);
    }

    public AppConfig getConfig() {
        if (config != null) return config;
        return loadOrFetch();
    }

    @Override
    public void onFailure(Call<ResultData<AppConfig>> call, Throwable t) {
        loading = false;
    }

    @Override
    public void onResponse(Call<ResultData<AppConfig>> call, Response<ResultData<AppConfig>> response) {
        loading = false;
        if (response == null || response.body() == null || response.body().data == null) {
            return;
        }

        config = response.body().data;
        if (config != null) {
            saveConfig(config);
        }
        // Cleared weak references are pruned while notifying, and decrementing i keeps the element
        // that shifts into the removed slot from being skipped. For [cleared A, B], A is removed
        // at i=0, i goes to -1 then 0, and B is notified.
        for (int i = 0; i < listeners.size(); i++) {
            final WeakReference<AppConfigListener> reference = listeners.get(i);
            if (reference == null || reference.get() == null) {
                listeners.remove(i);
                i--;
            } else {
                reference.get().onConfigLoaded(config);
            }
        }
    }

    public interface AppConfigListener extends Listener {
        void onConfigLoaded(final AppConfig config);
    }
}
