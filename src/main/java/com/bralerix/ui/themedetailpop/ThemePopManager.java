/*
 * Decides whether a theme pop appears and which theme it offers, either by opening the theme
 * detail screen or by showing the smaller recommendation window. start and requestShow check their
 * gates, then run a chain of callbacks: loadShownPackages fills excludedPkgs, ensureCache
 * refreshes the stored list when it is not ready, loadThemes reads the list, and showFromList
 * picks and launches a theme. A show records counters and the shown package through ThemeCache,
 * then clears the static popEnabled flag, which blocks further detail pops until enable() runs
 * again. prefetch warms the cache ahead of time.
 */
package com.bralerix.ui.themedetailpop;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.AdManager;
import com.bralerix.model.app.Theme;
import com.bralerix.ui.ThemeDetailActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * This class handles when and what theme detail popup should be shown to users.
 */

public class ThemePopManager {
    private ThemeCache cache;
    /**
     * Holds the packages shown since this instance was created. The whole set is passed to
     * ThemeCache.saveShownPackages after each show, which merges it into the stored file.
     */
    private Set<String> shownPkgs;
    private Random random;
    /**
     * Stamped at the end of each showFromList run that does not return early, and used by
     * shouldShow to keep pops at least 5 seconds apart.
     */
    private long lastShowTime;

    // the source of this pop
    private String source;

    // packages that should not be picked for the next pop
    private Set<String> excludedPkgs;

    private static Application appContext;

    /**
     * Static, so enable, disable and disableForSession all change one shared state. It starts
     * false, so no detail pop shows until enable() is called.
     */
    private static boolean popEnabled;
    /**
     * Read from ThemeCache only in init and cleared by showWindow, so after a window pop
     * shouldShow refuses every request until init runs again.
     */
    private static boolean cacheReady;

    private ThemePopManager() {
        shownPkgs = new HashSet<>();
        random = new Random();
        lastShowTime = 0;

        // appContext is filled from AppContext only when that context is an Application. init and
        // start overwrite it later.
        Context context = AppContext.getContext();
        if (context instanceof Application) {
            appContext = (Application) context;
        }
    }

    public static ThemePopManager getInstance() {
        return ThemePopManagerHolder.INSTANCE;
    }

    private static class ThemePopManagerHolder {
        private static final ThemePopManager INSTANCE = new ThemePopManager();
    }

    /**
     * Returns the first non-null of the four image fields, checked in order 1 to 4, or null when
     * all four are null. The theme itself must not be null.
     */
    public static String getPreviewImageUrl(Theme theme) {
        if(theme.extra_image_googleplay1 != null) {
            return theme.extra_image_googleplay1;
        }

        if(theme.extra_image_googleplay2 != null) {
            return theme.extra_image_googleplay2;
        }

        if(theme.extra_image_googleplay3 != null) {
            return theme.extra_image_googleplay3;
        }

        if(theme.extra_image_googleplay4 != null) {
            return theme.extra_image_googleplay4;
        }

        return null;

    }

    // prefetch the theme cache and the shown packages in advance, in non-blocking mode
    public static void prefetch(final Application application) {
        // Prefetching runs when either remote switch is on, whatever popEnabled holds.
        if (!canPop()) {
            return;
        }

        // refresh calls back only when the cache was expired and the fetch succeeded, so with a
        // fresh cache the rest of this chain does not run.
        ThemeCache.getInstance(application).refresh(new ThemeCache.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                fetchShownPackages();
            }

            @Override
            public void onError(Throwable t) {
            }

            private void fetchShownPackages() {
                ThemeCache.getInstance(application).loadShownPackagesAsync(new ThemeCache.ResultCallback<Set<String>>() {
                    @Override
                    public void onSuccess(Set<String> value) {
                        loadThemesFor(value);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
            }

            private void loadThemesFor(final Set<String> excludedPkgs) {
                ThemeCache.getInstance(application).loadCachedThemes(new ThemeCache.ResultCallback<List<Theme>>() {
                    @Override
                    public void onSuccess(List<Theme> value) {
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
            }

        });
    }

    /**
     * Also copies isCacheReady into the static cacheReady flag that requestShow depends on.
     */
    public void init(Application application) {
        appContext = application;
        cache = ThemeCache.getInstance(appContext);
        cacheReady = ThemeCache.getInstance(appContext).isCacheReady();
    }

    public void enable() {
        popEnabled = true;
    }

    public void disable() {
        popEnabled = false;
    }

    /**
     * Checks the same two gates as start without starting anything. On a new day hasQuotaToday
     * also resets the stored count.
     */
    public boolean canShow() {
        if (!isPopEnabled()) return false;
        if (!hasQuotaToday()) return false;
        return true;
    }

    /**
     * Entry point for the detail pop. It needs popEnabled, the remote detail switch and a daily
     * quota before the asynchronous chain starts.
     */
    public void start(Application application, String source) {
        appContext = application;
        cache = ThemeCache.getInstance(appContext);
        this.source = source;

        if (!isPopEnabled()) return;
        if (!hasQuotaToday()) return;

        loadShownPackages();
    }

    /**
     * Entry point that skips the detail gates. It needs init to have set cache and cacheReady, and
     * relies on the window limits in shouldShow.
     */
    public void requestShow(String source) {
        this.source = source;

        if (!shouldShow()) return;

        loadShownPackages();
    }

    public static boolean isPopEnabled() {
        return popEnabled && PopConfig.isDetailPopEnabled();
    }

    /**
     * A new day resets the stored count to 0 and allows the pop, while on the same day at most two
     * detail pops are allowed. Example: two shows already made today give a count of 2, and 2 < 2
     * is false.
     */
    public boolean hasQuotaToday() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (cache == null) {
            cache = ThemeCache.getInstance(appContext);
        }
        if (today != cache.getLastShowDay()) {
            cache.setDailyShowCount(0);
            return true;
        } else {
            //determin whether not exceed the max counts each day
            int comparedData = cache.getDailyShowCount();
            return comparedData < 2;
        }
    }

    private boolean shouldShow() {
        if (System.currentTimeMillis() - lastShowTime < 5000) {
            // not show pop twice within 5 seconds
            return false;
        }
        if (!cacheReady) {
            // if no cache is ready, don't show pop
            return false;
        }

        // The remote window value is the daily cap. Example: a cap of 3 with 3 windows shown today
        // gives 3 < 3, which is false. On a new day the count resets and true is returned without
        // looking at the cap.
        int metaPopTimes = PopConfig.getWindowPopCount();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (today != cache.getLastPopWindowDay()) {
            cache.setPopWindowDailyCount(0);
            return true;
        } else {
            //determined whether not exceed the max counts each day
            int comparedData = cache.getPopWindowDailyCount();
            return  comparedData < metaPopTimes;
        }
    }

    /**
     * Loads the list at once when a save has completed before, otherwise refreshes first. If
     * refresh finds the cache unexpired or the fetch fails, no callback comes and nothing is
     * shown.
     */
    private void ensureCache() {
        if (cache.isCacheReady()) {
            loadThemes();
        } else {
            cache.refresh(new ThemeCache.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean ready) {
                    loadThemes();
                }

                @Override
                public void onError(Throwable t) {
                }
            });
        }
    }

    /**
     * Any read error other than a missing file turns pops off for the session. A missing file
     * still yields the set from getShownPackages.
     */
    private void loadShownPackages() {
        cache.loadShownPackagesAsync(new ThemeCache.ResultCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> value) {
                excludedPkgs = value;
                ensureCache();
            }

            @Override
            public void onError(Throwable t) {
                disableForSession();
            }
        });
    }

    private void loadThemes() {
        cache.loadCachedThemes(new ThemeCache.ResultCallback<List<Theme>>() {
            @Override
            public void onSuccess(List<Theme> value) {
                showFromList(value);
            }

            @Override
            public void onError(Throwable t) {
                disableForSession();
            }
        });
    }


    /**
     * The detail pop takes priority whenever isPopEnabled holds, and the window is tried only
     * otherwise. When no theme qualifies, the method returns early and leaves popEnabled and
     * lastShowTime unchanged. If neither branch applies, it still disables the session and stamps
     * the time.
     */
    private void showFromList(List<Theme> themes) {
        Theme theme;
        if (isPopEnabled()) {
            theme = pickDetailTheme(themes);
            if (theme == null) return;
            showDetail(theme);
            shownPkgs.add(theme.pkg_name);
            cache.saveShownPackages(shownPkgs);
        } else if (canShowWindow()) {
            theme = pickWindowTheme(themes);
            if (theme == null) return;
            showWindow(theme);
            shownPkgs.add(theme.pkg_name);
            cache.saveShownPackages(shownPkgs);
        }

        disableForSession();
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * The first pass takes the first theme in list order whose package is not in excludedPkgs. The
     * fallback takes a random theme that is neither in getShownPackages nor installed, so packages
     * recorded only in the stored file can be offered again. Example: with 3 themes all excluded,
     * if only one is outside the builtin set and not installed, that one is returned.
     */
    private Theme pickDetailTheme(List<Theme> input) {
        if (input == null) {
            return null;
        }
        if (input.size() == 0) {
            return null;
        }

        // first theme that is not excluded
        Theme pick = pickTheme(input, excludedPkgs, false);
        if (pick != null) {
            return pick;
        }

        // if unable to get any, filter available themes
        List<Theme> filtered = filterAvailable(input);
        if (filtered.size() == 0) {
            // fallback to null item (won't show)
            return null;
        }

        // pick a random available theme
        return filtered.get(random.nextInt(filtered.size()));
    }

    /**
     * Like pickDetailTheme, but both the first pass and the random fallback require a preview
     * image.
     */
    private Theme pickWindowTheme(List<Theme> input) {
        if (input == null) {
            return null;
        }
        if (input.size() == 0) {
            return null;
        }

        // first theme that is not excluded and has a preview image
        Theme pick = pickTheme(input, excludedPkgs, true);
        if (pick != null) {
            return pick;
        }

        // if unable to get any, filter available themes that have a preview image
        List<Theme> filtered = filterAvailable(input);
        // Walks backwards so that removing an item does not shift the indices still to be checked.
        for (int i = filtered.size() - 1; i >= 0; i--) {
            if (ThemePopManager.getPreviewImageUrl(filtered.get(i)) == null) {
                filtered.remove(i);
            }
        }
        if (filtered.size() == 0) {
            // fallback to null item (won't show)
            return null;
        }

        // pick a random available theme
        return filtered.get(random.nextInt(filtered.size()));
    }

    /**
     * Either remote switch is enough here, unlike isPopEnabled, which also needs popEnabled.
     */
    private static boolean canPop() {
        return PopConfig.isDetailPopEnabled() || PopConfig.isWindowPopEnabled();
    }

    /**
     * The window needs its remote switch, no sticker popup currently showing, and a source other
     * than a push notification or the emoji bottom entrance.
     */
    private boolean canShowWindow() {
        return PopConfig.isWindowPopEnabled() && !com.bralerix.ui.StickerAdManager.getInstance().isShowing()
                && !isPushOrEmojiSource();
    }

    private boolean isPushOrEmojiSource() {
        // A null or empty source counts as neither of these sources.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        switch (source) {
            case "push_notif":
            case "emoji_bottom_entrance":
                return true;

            default:
                return false;
        }
    }

    /**
     * The day and the count are recorded before the image check, so a theme without a preview
     * would still use up a daily slot, though pickWindowTheme only returns themes that have one.
     * cacheReady is cleared, so shouldShow blocks further windows until init runs again.
     */
    private void showWindow(Theme theme) {
        cacheReady = false;
        cache.markPopWindowShown();
        cache.setPopWindowDailyCount(cache.getPopWindowDailyCount() + 1);
        if (ThemePopManager.getPreviewImageUrl(theme) == null) return;
        ThemePopStats.logPopupShow();
        Intent intent = RecommendThemeWindowActivity.createIntent(appContext, theme);
        appContext.startActivity(intent);
    }

    /**
     * Each call adds to the count that hasQuotaToday limits to two per day. NEW_TASK is added
     * because appContext is not an Activity.
     */
    private void showDetail(Theme theme) {
        ThemePopStats.logDetailShow(theme.name);
        cache.markShownToday();
        cache.setDailyShowCount(cache.getDailyShowCount() + 1);
        Intent intent = ThemeDetailActivity.createIntent(appContext, theme,
                "theme_online");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Returns the themes that are neither in the cache's package set nor installed.
     */
    private List<Theme> filterAvailable(List<Theme> themes) {
        // Only the set from getShownPackages is checked here, not excludedPkgs.
        Set<String> handled = cache.getShownPackages();

        List<Theme> result = new ArrayList<>();

        for (Theme theme : themes) {
            if (handled.contains(theme.pkg_name)) {
                continue;
            }
            // The installed check runs only when FeatureFlags.ENABLE_INSTALLED_FILTER is set.
            if (FeatureFlags.ENABLE_INSTALLED_FILTER && ThemeManager.getInstance().isOnlineThemeInstalled(theme.pkg_name)) {
                continue;
            }
            result.add(theme);
        }

        return result;
    }

    /**
     * @return null if not exists (avoid showing up a theme popup window if not possible
     * to pick an item that met the criteria).
     */
    private static Theme pickTheme(List<Theme> input, Set<String> filtered, boolean requireImage) {
        // A null set gives no pick rather than being treated as empty, which sends the callers on
        // to their random fallback.
        if (filtered == null) {
            // Fallback to null item
            return null;
        }

        for (Theme theme : input) {
            if (filtered.contains(theme.pkg_name)) {
                continue;
            }
            if (requireImage && ThemePopManager.getPreviewImageUrl(theme) == null) {
                continue;
            }
            return theme;
        }

        // Fallback to null item
        return null;
    }

    /**
     * Clears the static flag, which blocks detail pops until enable() is called again. The window
     * path does not check this flag.
     */
    private void disableForSession() {
        popEnabled = false;
    }
}
