package com.bralerix.inputmethod.keyboard.gameH5;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A game whose entry icon has been animated: the game's name, how many times its icon was
 * animated and the animated icon's address.
 */
@JsonObject
public class AnimateGame {
    @JsonField(name = "name")
    String name;
    @JsonField(name = "animateCount")
    int animateCount;
    @JsonField(name = "animateIcon")
    String animateIcon;

    public AnimateGame() {
    }

    public AnimateGame(String name, int animateCount, String animateIcon) {
        this.name = name;
        this.animateCount = animateCount;
        this.animateIcon = animateIcon;
    }
}
