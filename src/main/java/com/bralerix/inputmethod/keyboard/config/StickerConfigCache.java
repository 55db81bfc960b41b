/*
 * Fetches keyed configs over OkHttp, one request per entry in configs, and hands each parsed
 * result to listeners registered for the same key. refreshIfNeeded asks needsRefresh, then
 * onRefresh enqueues the requests. Each callback parses the body with its KeyConfig's type, stores
 * the result on that KeyConfig and, for the sticker2 key only, writes the raw body to the
 * key_sticker2_config file, whose modification time isStorageExpired measures.
 */
package com.bralerix.inputmethod.keyboard.config;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.kikatech.storage.file.FileStorage;
import com.bralerix.application.AppContext;
import com.bralerix.model.app.Config;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StickerConfigCache extends ConfigCache<StickerConfigCache.StickerListener> {

    private final long refreshIntervalMillis2 = TimeUnit.DAYS.toMillis(1);
    protected static StickerConfigCache instance;
    private FileStorage storage;
    /**
     * Keyed by config key; hasMissingConfig reads only the sticker2 entry, while onRefresh
     * requests every entry.
     */
    protected Map<String, KeyConfig> configs = new HashMap<>();

    private boolean loading = false;

    private StickerConfigCache() {
        initialize();
    }

    /**
     * Null or empty bodies are not written, so they leave the file and its modification time
     * unchanged.
     */
    private void saveToStorage(String value) {
        if (!TextUtils.isEmpty(value)) {
            storage.write(value);
        }
    }

    public static StickerConfigCache getInstance() {
        synchronized (ConfigCache.class) {
            if (instance == null) {
                instance = new StickerConfigCache();
            }
        }
        return instance;
    }

    private void initialize() {
        createStorage();

        onInitialized();
    }

    private void createStorage() {
        storage = new FileStorage(new File(AppContext.getContext().getFilesDir(), "key_sticker2_config"));
    }

    private void onInitialized() {
    }

    private boolean hasMissingConfig() {
        KeyConfig config = configs.get("sticker2");
        return config == null || config.getData() == null;
    }

    private boolean isStorageExpired() {
        return System.currentTimeMillis() - storage.getLastModifiedTime() >= refreshIntervalMillis2;
    }

    @Override
    public void addListener(final StickerListener listener) {
        super.addListener(listener);

    }

    @Override
    protected boolean needsRefresh() {
        // Order matters. An in-flight load blocks everything. A missing config then forces a
        // refresh regardless of storage age or lastRefreshTime. Otherwise storage younger than a
        // day blocks a refresh.
        if (loading) return false;
        if (hasMissingConfig()) return true;
        if (!isStorageExpired()) return false;
        return super.needsRefresh();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        for (Map.Entry<String, KeyConfig> entry : configs.entrySet()) {
            final KeyConfig keyConfig = entry.getValue();
            // Every entry needs a non-null KeyConfig with a non-empty key; otherwise the refresh
            // stops with a RuntimeException, and entries not yet reached are not requested.
            if (keyConfig == null || TextUtils.isEmpty(keyConfig.getKey())) {
                throw new RuntimeException("KeyConfig can not be null!");
            }
            OkHttpClient client = RequestManager.getInstance().getOkHttpClient();
            Request request = new Request.Builder()
                    .url(RequestManager.getBaseUrl(AppContext.getContext()) + "utils/get_app_config?key=" + keyConfig.getKey())
                    .build();
            loading = true;
            // OkHttp runs these callbacks on its own background threads, so listeners are called
            // off the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    loading = false;
                    if (response.body() != null) {
                        try {
                            String value = response.body().string();
                            // The parse type comes from keyConfig.getType(). Any exception from
                            // reading, parsing or a listener is swallowed by the catch below, so a
                            // malformed body leaves the previous result in place and notifies
                            // nobody.
                            ResultData result = (ResultData) LoganSquare.parse(value, keyConfig.getType());
                            keyConfig.setResult(result);
                            // The result is stored on the KeyConfig even when its data is null;
                            // only non-null sticker2 data is persisted.
                            if (result != null && result.data != null) {
                                if ("sticker2".equals(keyConfig.getKey())) {
                                    saveToStorage(value);
                                }
                            }
                            // Locked on the list so the pruning walk cannot interleave with
                            // addListener or removeListener, which lock the same object.
                            // Decrementing i after a removal keeps the next element from being
                            // skipped.
                            synchronized (listeners) {
                            for (int i = 0; i < listeners.size(); i++) {
                                final WeakReference<StickerListener> reference = listeners.get(i);
                                if (reference == null || reference.get() == null) {
                                    listeners.remove(i);
                                    i--;
                                    continue;
                                }
                                if (keyConfig.getData() != null) {
                                    StickerListener listener = reference.get();
                                    // Only listeners whose getKey matches this response's key are
                                    // called, so each hears only its own config.
                                    if (keyConfig.getKey().equals(listener.getKey())) {
                                        listener.onConfigLoaded(keyConfig.getData());
                                    }
                                }

                            }
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            });
        }

    }

    public interface StickerListener <T extends Config> extends Listener {
        String getKey();
        void onConfigLoaded(final T data);
    }
}
