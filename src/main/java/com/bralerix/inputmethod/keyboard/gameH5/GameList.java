/*
 * Envelope of the game-list response: a numeric error code, an optional message, and the list of
 * games under "data".
 */
package com.bralerix.inputmethod.keyboard.gameH5;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GameList {
    /**
     * An annotation without a name uses the field name itself as the key, here "errorCode" and
     * "errorMsg".
     */
    @JsonField
    public int errorCode;
    @JsonField
    public String errorMsg;
    @JsonField(name = "data")
    public List<Game> data;

}
