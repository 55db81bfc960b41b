/*
 * Chooses which cache receives a freshly fetched game list, based on how many days have passed
 * since a day mark first stored in preferences. The first isWeekPassed call records that mark and
 * answers false. After more than seven days, lists go to GameListCache and SevenBeforeCache is
 * asked to restore its animated games; before that they go to SevenBeforeCache.
 */
package com.bralerix.inputmethod.keyboard.gameH5;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gameH5.cache.BaseGameCache;
import com.bralerix.inputmethod.keyboard.gameH5.cache.GameListCache;
import com.bralerix.inputmethod.keyboard.gameH5.cache.SevenBeforeCache;
import com.bralerix.util2.DateUtils;
import com.bralerix.util2.PrefUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AnimateGameManager {

    private GameListCache animateStore;
    private SevenBeforeCache defaultStore;
    /**
     * Stays -1 only until updateTodayStart runs, which the constructor does before anything else.
     */
    private long todayStart = -1;
    private final String animateTimeKey = "first_game_animate_time";

    public AnimateGameManager() {
        updateTodayStart();
        animateStore = new GameListCache();
        defaultStore = new SevenBeforeCache();
    }

    private BaseGameCache selectStore() {
        BaseGameCache store;
        // Once the week has passed, each call also runs restoreAnimatedGames on the default store
        // before the list is handed over.
        if (isWeekPassed()) {
            store = animateStore;
            defaultStore.restoreAnimatedGames();
        } else {
            store = defaultStore;
        }
        return store;
    }

    public void saveGames(List<Game> gameList) {
        selectStore().loadGames(gameList);
    }

    public boolean isWeekPassed() {
        updateTodayStart();
        // 首次更新，本地没有存有更新日期
        long firstTime = PrefUtils.getLong(AppContext.getContext(), animateTimeKey, -1L);
        // The first call stores today's mark and reports false, so a fresh install starts on the
        // default store.
        if (firstTime == -1) {
            // 记录首次时间
            PrefUtils.putLong(AppContext.getContext(), animateTimeKey, todayStart);
            return false;
        }
        Date firstDate = new Date(firstTime);
        Date lastDate = new Date(todayStart);
        // The comparison is strict, so a difference of exactly 7 days still answers false.
        return DateUtils.daysBetween(firstDate, lastDate) > 7;
    }

    public void updateTodayStart() {
        Calendar calendar = Calendar.getInstance();
        // Fixes the time at 01:00:00 of the current day. Milliseconds are not cleared, so the
        // value can differ by up to 999 ms between calls.
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        todayStart = calendar.getTime().getTime();
    }
}
