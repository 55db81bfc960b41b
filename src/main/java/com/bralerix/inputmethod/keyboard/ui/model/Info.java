package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * One rendition of a searched GIF: its address and pixel size.
 */
public class Info {
    public String url;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "Info{url='" + url + "', width=" + width + ", height=" + height + "}";
    }
}
