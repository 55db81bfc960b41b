package com.bralerix.model.app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The rows of a store page. */
public class LayoutList {

    @SerializedName("layout_list")
    public List<LayoutItem> layoutList;
}
