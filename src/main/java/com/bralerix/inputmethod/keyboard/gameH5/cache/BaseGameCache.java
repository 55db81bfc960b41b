/*
 * Persists a list of AnimateGame entries as JSON under one preference key and reads it back.
 * Subclasses decide in loadGames how an incoming game list relates to that stored list.
 * getAnimateGames parses the stored string, saveAnimateGames overwrites it, and clearAnimateGames
 * blanks it so the next read yields an empty list.
 */
package com.bralerix.inputmethod.keyboard.gameH5.cache;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gameH5.AnimateGame;
import com.bralerix.inputmethod.keyboard.gameH5.AnimateGameList;
import com.bralerix.inputmethod.keyboard.gameH5.Game;
import com.bralerix.util2.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseGameCache {
    /**
     * Subclasses receive the current game list here; the base class does not call it itself.
     */
    public abstract void loadGames(List<Game> gameList);

    /**
     * get animated games from pref
     */
    public List<AnimateGame> getAnimateGames() {
        String json = PrefUtils.getString(AppContext.getContext(),
                "game_animated_list");
        List<AnimateGame> games;
        // A missing or blanked value yields a new empty list, and so does a parse failure below,
        // instead of an exception reaching the caller.
        if (TextUtils.isEmpty(json)) {
            games = new ArrayList<>();
        } else {
            try {
                games = LoganSquare.parse(json, AnimateGameList.class).getGames();
            } catch (IOException e) {
                e.printStackTrace();
                games = new ArrayList<>();
            }
        }
        return games;
    }

    protected void clearAnimateGames() {
        PrefUtils.setString(AppContext.getContext(),
                "game_animated_list", "");
    }

    /**
     * Wraps the list in an AnimateGameList so the stored JSON has the same shape that
     * getAnimateGames parses.
     */
    protected void saveAnimateGames(List<AnimateGame> animateGames) {
        try {
            AnimateGameList animateGameList = new AnimateGameList();
            animateGameList.setGames(animateGames);
            PrefUtils.setString(AppContext.getContext(),
                    "game_animated_list",
                    LoganSquare.serialize(animateGameList));
        } catch (IOException e) {
            // On serialization failure the stack trace is printed and the previously stored value
            // stays in place.
            e.printStackTrace();
        }
    }
}
