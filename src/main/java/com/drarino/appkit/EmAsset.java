/*
 * Public read-only view of one asset: it pairs an Asset with its size format and file type. The
 * id, URL, width and height all delegate to the wrapped Asset.
 */
package com.drarino.appkit;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

public class EmAsset {

    /**
     * Only this field has an explicit Gson name; format and type serialize under their Java field
     * names.
     */
    @SerializedName("ra")
    private final Asset asset;
    private final EmAssetFormat format;
    private final EmAssetType type;

    @VisibleForTesting
    EmAsset(final Asset asset, final EmAssetFormat format, final EmAssetType type) {
        this.asset = asset;
        this.format = format;
        this.type = type;
    }

    @NonNull
    public String getAssetID() {
        return asset.getAssetId();
    }

    @NonNull
    public String getAssetUrl() {
        return asset.getUrl();
    }

    /**
     * Use {@link #getType()} instead
     */
    @NonNull
    @Deprecated
    public EmAssetType getFileExtension() {
        // Returns the same value as getType; kept only as a deprecated alias.
        return type;
    }

    public int getHeight() {
        return asset.getHeight();
    }

    @NonNull
    public EmAssetFormat getSize() {
        return format;
    }

    @NonNull
    public EmAssetType getType() {
        return type;
    }

    public int getWidth() {
        return asset.getWidth();
    }
}
