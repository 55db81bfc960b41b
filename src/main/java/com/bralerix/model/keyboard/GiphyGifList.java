package com.bralerix.model.keyboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A result page of the GIPHY search and trending API. */
public class GiphyGifList {

    @SerializedName("data")
    public List<GiphyGif> gifList;

    public static class GiphyGif {

        public Images images;
    }

    public static class Images {

        @SerializedName("fixed_height_downsampled")
        public Rendition fixedHeightDownsampled;
    }

    public static class Rendition {

        public String url;
    }
}
