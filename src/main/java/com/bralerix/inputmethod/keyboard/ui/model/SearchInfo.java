package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * One GIF search hit. type tells the source: 0 for the own API, 2 for Tenor (and Giphy in the
 * search lists), 3 for Giphy in the recommendations. picInfo is the rendition shown, tinyInfo the
 * small one; both may be the same object.
 */
public class SearchInfo {
    public int type;
    public String id;
    public String source;
    public String tag;
    public Info picInfo;
    public Info tinyInfo;
}
