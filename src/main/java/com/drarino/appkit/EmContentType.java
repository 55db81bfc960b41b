package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public enum EmContentType {
    @SerializedName("emo") Emoji("emo"),
    @SerializedName("sti") Sticker("sti"),
    @SerializedName("a-sti") AnimatedSticker("a-sti"),
    @SerializedName(value = "clip", alternate = "gif") Clip("clip");

    private static Map<String, EmContentType> valuesByString = new HashMap<>();
    private String value;

    EmContentType(String value) {
        this.value = value;
    }

    /**
     * Lookup ignores case. Null or unrecognised values fall back to AnimatedSticker rather than
     * failing.
     */
    public static EmContentType fromString(String contentType) {
        EmContentType result = contentType != null ? valuesByString.get(contentType.toLowerCase()) : null;
        return result != null ? result : AnimatedSticker;
    }

    public String getValue() {
        return value;
    }

    public boolean isAnimated() {
        return this == AnimatedSticker || this == Clip;
    }

    static {
        for (EmContentType contentType : EmContentType.values()) {
            valuesByString.put(contentType.getValue(), contentType);
        }
        // "gif" mirrors the Gson alternate name, so both JSON parsing and fromString map it to
        // Clip.
        valuesByString.put("gif", Clip);
    }

}
