/*
 * Loads popup configuration. Recommended words and supported applications are parsed synchronously
 * from Firebase Remote Config strings. A tags config file is fetched by URL into a 2 MB
 * DiskLruCache and parsed inside a TaskChain callback on ExecutorProvider's executor. The
 * constructor starts loading immediately, and reload repeats the load and flushes the cache.
 * Because tags and typingDelay are filled in by that callback, the getters can return the empty
 * set and 20 until the file has been parsed.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import android.content.Context;
import android.text.TextUtils;

import okio.Okio;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.inputmethod.keyboard.pop.flash.model.PopupTagsConfig;
import com.bralerix.model.app.ConfigSticker2;
import com.bralerix.request.RequestManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.util2.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.Request;

public class PopupTagsManager {
    private Context context;
    private DiskLruCache cache;
    private List<String> recommendWords;

    /**
     * Keeps 20 unless a parsed config supplies a positive delayWhenTyping.
     */
    private int typingDelay = 20;
    /**
     * Wrapped as a synchronized set because the executor callback clears and refills it while
     * other code may read it.
     */
    protected Set<String> tags =
            Collections.synchronizedSet(new HashSet<String>());

    /**
     * Keyed by packageName, so a later list entry with the same package replaces an earlier one.
     */
    private Map<String, ConfigSticker2.ApplicationInfo> applications = new HashMap<>();

    public PopupTagsManager(Context context) {
        this.context = context;
        // Cache with app version 1, one value per entry and a limit of 2*1024*1024 = 2,097,152
        // bytes, stored in FileUtils' cache directory.
        cache = DiskLruCache.create(okhttp3.internal.io.FileSystem.SYSTEM, FileUtils.getCacheDir(this.context), 1, 1, 2 * 1024 * 1024);
        loadConfig();
    }

    private void loadConfig() {
        try {
            // On a parse failure the exception is printed and recommendWords keeps its previous
            // value, which is null on the first load.
            recommendWords = LoganSquare.parseList(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("gif_search_recommend_words"), String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            List<ConfigSticker2.ApplicationInfo> list = LoganSquare.parseList(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("popup_support_applications"), ConfigSticker2.ApplicationInfo.class);
            // The map is cleared only when the new list is non-empty, so a null or empty config
            // keeps the previous applications.
            if (list != null && list.size() > 0) {
                applications.clear();
                for (int i = 0; i < list.size(); i++) {
                    applications.put(list.get(i).packageName, list.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // first is the cache key and second the download URL of the tags config.
        final androidx.core.util.Pair<String, String> configPair = new androidx.core.util.Pair<>(ConfigSticker2.getPopupTagsKey(), ConfigSticker2.getTagsConfigUrl());
        TaskChain.getInstance().start(configPair).run(ExecutorProvider.getExecutor(), new TaskChain.ChainCallback<androidx.core.util.Pair<String, String>>() {
            @Override
            public void done(androidx.core.util.Pair<String, String> pair) {
                // A missing key or URL abandons the load, leaving tags and typingDelay unchanged.
                if (pair == null || TextUtils.isEmpty(pair.first) || TextUtils.isEmpty(pair.second)) {
                    return;
                }
                PopupTagsConfig config = null;
                InputStream stream = null;
                try {
                    // Download the tags config into the disk cache when it is not cached yet
                    DiskLruCache.Snapshot cached = cache.get(pair.first);
                    if (cached == null) {
                        Request request = new Request.Builder().url(pair.second).build();
                        RequestManager.getInstance().download(request, cache, pair.first);
                    } else {
                        // Closes the probe snapshot so the entry is not held open; it is read
                        // again below.
                        cached.close();
                    }
                    // If the entry is still absent after the download attempt, cache.get returns
                    // null and the resulting exception is caught below, leaving config null.
                    stream = Okio.buffer(cache.get(pair.first).getSource(0)).inputStream();
                    config = LoganSquare.parse(stream, PopupTagsConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(stream);
                }
                if (config == null) {
                    return;
                }
                if (config.tags != null) {
                    // Replaces the whole set only when the config carries a tags array; entries
                    // are lowercased and empty ones skipped.
                    tags.clear();
                    for (int i = 0; i < config.tags.length; i++) {
                        if (!TextUtils.isEmpty(config.tags[i])) {
                            tags.add(config.tags[i].toLowerCase());
                        }
                    }
                    // Drops the array reference once its contents are copied into the set.
                    config.tags = null;
                }
                if (config.delayWhenTyping > 0) {
                    typingDelay = config.delayWhenTyping;
                }
            }
        });

    }

    /**
     * loadConfig only starts the tags download, so this flush can run before that download writes
     * to the cache.
     */
    public void reload() {
        loadConfig();
        if (cache != null) {
            try {
                cache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<String> getRecommendWords() {
        return recommendWords;
    }

    public int getTypingDelay() {
        return typingDelay;
    }

    public Map<String, ConfigSticker2.ApplicationInfo> getApplications() {
        return applications;
    }

    public Set<String> getTags() {
        return tags;
    }
}
