package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EmojiList {

    @JsonField(name = "emoji_list")
    public List<Emoji> emojiList;
    /** "local_storage" when the list was read from the local cache rather than the server. */
    @JsonField(name = "json_source")
    public String jsonSource;
}
