package com.bralerix.model.app;

import java.util.List;

/**
 * One section of a store page as the server sends it: its layout type, title, "more" link and
 * items. prefer is how many items to show, 0 for all.
 */
public class LayoutItem {

    public int type;
    public String key;
    public String title;
    public String url;
    public int prefer;
    public List<Item> items;
    /** True when the section was read from the local cache rather than the server. */
    public boolean isLocalData;
}
