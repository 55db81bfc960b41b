package com.bralerix.model.tenor;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A Tenor GIF. Each element of tenorMedia maps a format name ("gif", "tinygif", "mp4", ...) to
 * that rendition.
 */
public class TenorGifObject {

    @SerializedName("id")
    public String tenorId;
    @SerializedName("title")
    public String tenorTitle;
    @SerializedName("media")
    public List<Map<String, TenorMediaObject>> tenorMedia;
}
