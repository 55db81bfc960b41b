// Stand-in for GIPHY Core SDK's Image: one rendition of a GIPHY media, as GIPHY's JSON describes it.
package com.giphy.sdk.core.models;

import com.google.gson.annotations.SerializedName;

/** One rendition (size and format) of a media. Fields are filled from GIPHY's JSON by Gson. */
public class Image {
    @SerializedName("url")
    private String gifUrl;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("size")
    private long gifSize;
    @SerializedName("mp4")
    private String mp4Url;
    @SerializedName("media_id")
    private String mediaId;

    public String getGifUrl() {
        return gifUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getGifSize() {
        return gifSize;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getMediaId() {
        return mediaId;
    }
}
