/*
 * Size variants of an asset, each holding the short code that also serves as its Gson name.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

/**
 * Ordered here from largest to smallest
 */
public enum EmAssetFormat {
    @SerializedName("l")
    Full("l"),
    @SerializedName("m")
    Medium("m"),
    @SerializedName("xs")
    @Deprecated
    Thumbnail("xs");

    /**
     * True only when EmKit's current app id equals the literal "YOUR_APP_ID"; it calls
     * EmKit.getInstance() on every call.
     */
    static boolean isPrimaryApp() {
        return "YOUR_APP_ID".equals(EmKit.getInstance().getAppId());
    }

    private String value;

    EmAssetFormat(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
