package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public enum EmSource {
    @SerializedName("drarino") Drarino("drarino"),
    /**
     * Deprecated, but still parsed by both Gson and fromString.
     */
    @SerializedName("giphy") @Deprecated Giphy("giphy");

    private static Map<String, EmSource> valuesByString = new HashMap<>();
    private String value;

    EmSource(String value) {
        this.value = value;
    }

    public static EmSource fromString(String source) {
        // Lookup ignores case. Null or unknown sources fall back to Drarino.
        EmSource result = source != null ? valuesByString.get(source.toLowerCase()) : null;
        return result != null ? result : Drarino;
    }

    public String getValue() {
        return value;
    }

    static {
        for (EmSource contentCategory: EmSource.values()) {
            valuesByString.put(contentCategory.getValue(), contentCategory);
        }
    }

}
