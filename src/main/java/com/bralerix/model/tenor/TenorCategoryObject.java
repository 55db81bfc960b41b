package com.bralerix.model.tenor;

import com.google.gson.annotations.SerializedName;

/** A Tenor GIF category: its shown name, search term, image and the API path of its GIFs. */
public class TenorCategoryObject {

    @SerializedName("name")
    public String tenorName;
    @SerializedName("searchterm")
    public String tenorSearchterm;
    @SerializedName("path")
    public String tenorPath;
    @SerializedName("image")
    public String tenorImage;
}
