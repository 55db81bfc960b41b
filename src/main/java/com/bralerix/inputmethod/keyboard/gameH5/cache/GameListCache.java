/*
 * Keeps the game list it is given by reference and, on each loadGames call, rereads the stored
 * animated games from preferences into its own field.
 */
package com.bralerix.inputmethod.keyboard.gameH5.cache;

import com.bralerix.inputmethod.keyboard.gameH5.AnimateGame;
import com.bralerix.inputmethod.keyboard.gameH5.Game;

import java.util.List;

public class GameListCache extends BaseGameCache {
    private List<Game> games;
    private List<AnimateGame> animatedGames;

    /**
     * cache animated games
     */
    @Override
    public void loadGames(List<Game> gameList) {
        this.games = gameList;
        animatedGames = getAnimateGames();
    }
}
