// Stand-in for GIPHY Core SDK's Media: one GIF or sticker, as GIPHY's JSON describes it.
package com.giphy.sdk.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A GIPHY media. Fields are filled from GIPHY's JSON by Gson; tid is set on sponsored media. */
public class Media {
    @SerializedName("id")
    private String id;
    @SerializedName("images")
    private Images images;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("tid")
    private String tid;
    @SerializedName("embed_url")
    private String embedUrl;

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getTid() {
        return tid;
    }

    public String getEmbedUrl() {
        return embedUrl;
    }
}
