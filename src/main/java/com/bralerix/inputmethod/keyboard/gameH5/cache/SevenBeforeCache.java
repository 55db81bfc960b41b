/*
 * Tracks games in two preference entries. loadGames copies the incoming list and reloads the
 * stored animated games. Once at least a day has passed since the last stamp, it wipes those games
 * and stamps a new record time, and it then saves every game's name as a cache list.
 * restoreAnimatedGames runs at most once per stored flag, copying that cached name list into the
 * animated-games entry. The record time is computed inside needsWeeklyReset and must be produced
 * there before loadGames stores it.
 */
package com.bralerix.inputmethod.keyboard.gameH5.cache;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.inputmethod.keyboard.gameH5.AnimateGame;
import com.bralerix.inputmethod.keyboard.gameH5.AnimateGameList;
import com.bralerix.inputmethod.keyboard.gameH5.Game;
import com.bralerix.application.AppContext;
import com.bralerix.util2.DateUtils;
import com.bralerix.util2.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SevenBeforeCache extends BaseGameCache {
    private boolean stopStrategy;
    private boolean animatedInserted;
    /**
     * Persisted flag read in the constructor; once it is true, restoreAnimatedGames does nothing,
     * on later instances too.
     */
    private final String insertedFlagKey = "SevenBeforeStragegy_already_insert_animated";
    private final String stopFlagKey = "stop_seven_before_stragegy";
    private List<Game> gameList;
    private List<AnimateGame> animatedList;
    private long recordTime;

    public SevenBeforeCache() {
        gameList = new ArrayList<>();
        animatedList = new ArrayList<>();
        animatedInserted = PrefUtils.getBoolean(AppContext.getContext(),
                insertedFlagKey, false);
        stopStrategy = PrefUtils.getBoolean(AppContext.getContext(),
                stopFlagKey, false);
    }

    /**
     * 记录当前游戏列表作为缓存
     */
    private void saveGameCache(List<Game> gameList) {
        // Only the name survives the copy: each entry gets 0 and an empty string for its other two
        // values, so the cached list holds one entry per game, duplicates included.
        AnimateGameList animateGameList = new AnimateGameList();
        List<AnimateGame> animateGames = new ArrayList<>();
        for (Game game : gameList) {
            animateGames.add(new AnimateGame(game.getName(), 0, ""));
        }

        animateGameList.setGames(animateGames);
        try {
            PrefUtils.setString(AppContext.getContext(),
                    "SevenBeforeStragegy_game_cache_list",
                    LoganSquare.serialize(animateGameList));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, the check fires whenever daysBetween reports one or more days between the
     * stored stamp and today.
     */
    private boolean needsWeeklyReset() {
        final Calendar cal = Calendar.getInstance();
        // Normalizes today to 01:00:00 so calls made on the same day compare from the same hour;
        // milliseconds are not reset.
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Side effect: loadGames later writes this field as the new stamp, so this method must run
        // before that write.
        recordTime = cal.getTime().getTime();
        long timestamp = PrefUtils.getLong(AppContext.getContext(),
                "SevenBeforeStragegy_current_record_time", -1l);
        Date recordDate = new Date(timestamp);
        long days = DateUtils.daysBetween(recordDate, new Date(recordTime));
        return days >= 1;
    }

    @Override
    public void loadGames(List<Game> gameList) {
        this.gameList.clear();
        // A null list leaves the copy empty, and an empty cache list is then saved.
        if (gameList != null) {
            this.gameList.addAll(gameList);
        }

        animatedList.clear();
        animatedList.addAll(getAnimateGames());

        // clear user animated game records once the saved record time is outdated.
        if (needsWeeklyReset()) {
            animatedList.clear();
            clearAnimateGames();
            // The stamp is only written on a reset, so the next interval counts from this reset
            // rather than from the last load.
            PrefUtils.setLong(AppContext.getContext(),
                    "SevenBeforeStragegy_current_record_time", recordTime);
        }
        // Runs on every load, so the cached name list mirrors the most recent input whether or not
        // a reset happened.
        saveGameCache(this.gameList);
    }

    public void restoreAnimatedGames() {
        if (!animatedInserted) {
            // The flag is set before parsing, so a parse failure still marks the restore as done.
            animatedInserted = true;

            try {
                List<AnimateGame> games;
                games = LoganSquare.parse(PrefUtils.getString(AppContext.getContext(),
                        "SevenBeforeStragegy_game_cache_list"), AnimateGameList.class)
                        .getGames();
                saveAnimateGames(games);
            } catch (IOException e) {
                e.printStackTrace();
            }

            PrefUtils.setBoolean(AppContext.getContext(),
                    insertedFlagKey, animatedInserted);
        }
    }
}
