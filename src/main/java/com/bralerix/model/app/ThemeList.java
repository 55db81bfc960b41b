package com.bralerix.model.app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page of store themes. */
public class ThemeList {

    @SerializedName("theme_list")
    public List<Theme> themeList;
    /** "local_storage" when the list was read from the local cache rather than the server. */
    @SerializedName("json_source")
    public String jsonSource;
}
