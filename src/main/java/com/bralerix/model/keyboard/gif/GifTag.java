package com.bralerix.model.keyboard.gif;

import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A GIF category tab: key is the search term, name the shown name. */
public class GifTag extends IndicatorItem {

    public int id;
    public String key;
    public String name;
    public String image;
    public String path;

    /** A server answer holding the tags. */
    public static class GifTagList {

        @SerializedName("tag_list")
        public List<GifTag> tagList;
    }
}
