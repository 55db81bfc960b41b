/*
 * Supported asset file types, pairing the extension code used for Gson (de)serialization with the
 * MIME type returned by getMimeType.
 */
package com.drarino.appkit;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public enum EmAssetType {
    @SerializedName("png")
    PNG("png", "image/png"),
    @SerializedName("gif")
    GIF("gif", "image/gif");

    private final String value;
    private final String mimeType;

    EmAssetType(final String value, final String mimeType) {
        this.value = value;
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
