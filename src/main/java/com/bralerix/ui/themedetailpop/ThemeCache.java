/*
 * Keeps the downloaded theme list and the pop bookkeeping for ThemePopManager. Every file save and
 * read runs on one background thread in the order it was submitted, so a read queued after a save
 * sees the saved data. The results of that background work reach callbacks through a main-thread
 * Handler. Cache timestamps, the readiness flag and the per-day counters live in preferences
 * through PrefUtils. The Application stored statically by getInstance is needed by every method
 * that touches storage.
 */
package com.bralerix.ui.themedetailpop;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.model.app.ThemeList;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Caches online theme information and the pop bookkeeping.
 */
public class ThemeCache {

    /**
     * Receives the outcome of an asynchronous operation. For the executor-based methods both calls
     * arrive on the main thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(T value);

        void onError(Throwable t);
    }

    /**
     * Seven days in milliseconds (604,800,000). isCacheExpired compares the age of the last save
     * attempt against it.
     */
    private static final long CACHE_EXPIRY_MS = TimeUnit.DAYS.toMillis(7);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs queued tasks one at a time in order, which keeps file saves and reads
     * from overlapping.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static Application appContext;

    private ThemeCache() {

    }

    /**
     * Every call replaces the shared Application, while the instance itself is created only once,
     * by the holder class on first use.
     */
    public static ThemeCache getInstance(Application application) {
        appContext = application;
        return ThemeCacheHolder.INSTANCE;
    }

    private static class ThemeCacheHolder {
        private static final ThemeCache INSTANCE = new ThemeCache();
    }

    /**
     * Replaces the stored theme list off the main thread and reports success, or the thrown
     * exception, through the main Handler.
     */
    private void saveThemesAsync(final List<Theme> themes,
                                 final ResultCallback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The time is recorded before the null checks and before the save. A null list
                    // or a failed save therefore still counts as fresh until CACHE_EXPIRY_MS
                    // passes, and refresh will not fetch again before then.
                    markCacheTime();
                    if (appContext == null || themes == null) {
                        return;
                    }
                    ThemeFileStore.clearCache(appContext);
                    ThemeFileStore.saveThemes(themes);
                    // The ready flag is set only after the save returns without throwing, and
                    // ThemePopManager checks this flag before loading the list.
                    markCacheReady();

                    if (callback != null && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(true);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (callback != null && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }
        });
    }

    public void setDailyShowCount(int count) {
        PrefUtils.putInt(appContext, "show_times_each_day", count);
    }

    /**
     * Fetches only when the cache is expired, otherwise it returns at once and the callback is
     * never called. Network errors are ignored here too, so callers only ever hear of success,
     * posted to the main thread. Example: a last save 8 days ago is older than the 7-day limit, so
     * a fetch starts, while a save 2 days ago returns here.
     */
    public void refresh(final ResultCallback<Boolean> callback) {
        if (!isCacheExpired()) {
            return;
        }

        fetchThemes(new ResultCallback<ThemeList>() {
            @Override
            public void onSuccess(ThemeList result) {
                if (callback != null && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(true);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Merges the given packages into the stored set on the background thread. Any error is only
     * printed.
     */
    public void saveShownPackages(final Set<String> theme) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (appContext == null) {
                        return;
                    }

                    Set<String> currentShowPkgList;
                    try {
                        currentShowPkgList = ThemeFileStore.readShownPackages(appContext);
                    } catch (FileNotFoundException e) {
                        // No file yet means nothing has been recorded, so the merge starts from an
                        // empty set.
                        currentShowPkgList = new HashSet<>();
                    }
                    currentShowPkgList.addAll(theme);
                    // if the stored list grows beyond 300 items,
                    // start over with only the given packages
                    if (currentShowPkgList.size() > 300) {
                        // Example: 295 stored names plus 10 new ones gives 305, so the file is
                        // deleted and rewritten holding only those 10.
                        ThemeFileStore.deleteShownPackages(appContext);
                        ThemeFileStore.saveShownPackagesFile(appContext, theme);
                    } else {
                        ThemeFileStore.saveShownPackagesFile(appContext, currentShowPkgList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A stored time of 0 means no save has been recorded. Example: a save 3 days ago gives an age
     * of 259,200,000 ms, which is below the 7-day limit, so the cache is not expired.
     */
    public boolean isCacheExpired() {
        long cacheTime = System.currentTimeMillis() - getCacheTime();
        return 0L == getCacheTime() || cacheTime >= CACHE_EXPIRY_MS;
    }

    /**
     * Returns the set from PackageUtil.getSignedPackages. loadShownPackagesAsync and
     * ThemePopManager.filterAvailable treat these packages as ones to skip.
     */
    public Set<String> getShownPackages() {
        return PackageUtil.getSignedPackages(appContext);
    }

    /**
     * Requests the theme list and reports the parsed ThemeList. These callbacks are invoked
     * directly from the request callback, not posted through mainHandler.
     */
    public void fetchThemes(final ResultCallback<ThemeList> callback) {
        RequestManager.getInstance().getApi()
                .fetchThemeList("hzW31OrYPx").enqueue(new RequestManager.RequestCallback() {
                    @Override
                    public void success(Response resp, Object expanded) {
                        handleResponse(resp, (ResultData<ThemeList>)expanded);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        if (callback != null) {
                            callback.onError(new Throwable());
                        }
                    }

                    private void handleResponse(Response resp, ResultData<ThemeList> resultData) {
                        // With no callback the response is dropped entirely, so nothing is saved
                        // either.
                        if (callback == null) {
                            return;
                        }
                        // A missing result, missing data or missing list each count as an error.
                        if (resultData == null ||
                                resultData.data == null ||
                                resultData.data.themeList == null) {
                            callback.onError(new Throwable());
                        } else {
                            // Themes are flagged as local only when jsonSource is exactly
                            // "local_storage". An empty or any other source leaves them marked as
                            // not local.
                            boolean isLocal = !TextUtils.isEmpty(resultData.data.jsonSource) && resultData.data.jsonSource.equals("local_storage");
                            for (Theme theme : resultData.data.themeList) {
                                theme.isLocalData = isLocal;
                            }
                            // save in the background without a callback
                            saveThemesAsync(resultData.data.themeList, null);
                            // Success is reported right after the save is queued, not after it
                            // finishes. Reads queued later on the same executor still run after
                            // the save.
                            callback.onSuccess(resultData.data);
                        }
                    }
                });
    }

    public void setPopWindowDailyCount(int count) {
        PrefUtils.putInt(appContext, "show_pop_window_times_each_day", count);
    }

    /**
     * Reads the cached list on the background thread and posts it, or the thrown exception, to the
     * main thread. With no callback or no Application nothing is read and no callback comes.
     */
    public void loadCachedThemes(final ResultCallback<List<Theme>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null && appContext != null && mainHandler != null) {
                    try {
                        final List<Theme> themes = ThemeFileStore.readCachedThemes();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(themes);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Written at the start of every save attempt in saveThemesAsync and read back by getCacheTime.
     */
    public void markCacheTime() {
        PrefUtils.putLong(appContext, "theme_cache_time_pop_detail", System.currentTimeMillis());
    }

    public void markCacheReady() {
        PrefUtils.putBoolean(appContext, "is_cache_theme_pop_detail", true);
    }

    /**
     * Returns the union of the stored file and getShownPackages(). A missing file yields
     * getShownPackages() alone; any other read error goes to onError.
     */
    public void loadShownPackagesAsync(final ResultCallback<Set<String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If any of these checks fails, the callback is never called.
                if (callback != null && appContext != null && mainHandler != null) {
                    // Computed before the file read so that the FileNotFoundException branch can
                    // still return it.
                    final Set<String> builtin = getShownPackages();
                    try {
                        // Calculate a list of packages that we need to filter themes for alternative selection
                        final Set<String> filtered =
                                ThemeFileStore.readShownPackages(appContext);
                        // The builtin packages are added into the set read from the file, so the
                        // builtin set itself is left unchanged.
                        filtered.addAll(builtin);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(filtered);
                            }
                        });
                    } catch (final FileNotFoundException e) {
                        // no stored file yet: use only the packages from getShownPackages()
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(builtin);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }
        });
    }

    public boolean isCacheReady() {
        return PrefUtils.getBoolean(appContext, "is_cache_theme_pop_detail", false);
    }

    public long getCacheTime() {
        return PrefUtils.getLong(appContext, "theme_cache_time_pop_detail", 0L);
    }

    /**
     * Stores only the day of the year (1 to 366), not the year. hasQuotaToday compares it with
     * today's day number.
     */
    public void markShownToday() {
        PrefUtils.putLong(appContext, "last_show_day_of_year", (long) Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    /**
     * -1 never matches a real day, so before the first show the check treats today as a new day.
     */
    public long getLastShowDay() {
        return PrefUtils.getLong(appContext, "last_show_day_of_year", -1L);
    }

    public int getDailyShowCount() {
        return PrefUtils.getInt(appContext, "show_times_each_day");
    }

    /**
     * Uses the same day-of-year scheme as markShownToday, kept under a separate key for the window
     * pop.
     */
    public void markPopWindowShown() {
        PrefUtils.putLong(appContext, "last_show_pop_window_day_of_year", (long) Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    public long getLastPopWindowDay() {
        return PrefUtils.getLong(appContext, "last_show_pop_window_day_of_year", -1L);
    }

    public int getPopWindowDailyCount() {
        return PrefUtils.getInt(appContext, "show_pop_window_times_each_day");
    }


}
