package com.bralerix.model.tenor;

import com.google.gson.annotations.SerializedName;

/** One rendition of a Tenor GIF; tenorDims is {width, height}. */
public class TenorMediaObject {

    @SerializedName("url")
    public String tenorUrl;
    @SerializedName("dims")
    public int[] tenorDims;
}
