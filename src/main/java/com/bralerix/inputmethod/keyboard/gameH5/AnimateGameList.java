/*
 * Holds the AnimateGame entries stored under the JSON key "games"; the LoganSquare mapper reads
 * and writes them through the setter and getter.
 */
package com.bralerix.inputmethod.keyboard.gameH5;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class AnimateGameList {
    @JsonField(name = "games")
    List<AnimateGame> games;

    public List<AnimateGame> getGames() {
        return games;
    }

    public void setGames(List<AnimateGame> games) {
        this.games = games;
    }
}
