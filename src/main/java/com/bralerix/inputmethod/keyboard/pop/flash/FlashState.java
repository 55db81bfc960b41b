/*
 * Holds mutable state for one flash popup: count, position, text, source, tag, search info and a
 * Kind. Each field is set and read through plain accessors, with no validation or defaults beyond
 * Java's.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import com.bralerix.inputmethod.keyboard.ui.model.SearchInfo;

public class FlashState {
    public enum Kind {
        Sticker,
        Dummy,
        Tip,
        TipNull
    }

    private int count;
    private int position;

    private String text;
    private String source;

    private String tag;
    private SearchInfo searchInfo;

    /**
     * Stays null until setType is called, so getType can return null; count and position start at
     * 0.
     */
    private Kind type;

    public void setCount(int count) {
        this.count = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public Kind getType() {
        return type;
    }

    public SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public void setSearchInfo(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    public void setType(Kind type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
