package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/** The "emoji_filter_config" section of the app config; nothing in the app reads its keys yet. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EmojiRecommendFilterConfig {
}
