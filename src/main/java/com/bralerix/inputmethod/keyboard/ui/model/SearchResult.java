package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * A GIF search hit as the result list shows it.
 */
public class SearchResult {
    /** View type; 1 hides the image. */
    public int type;
    public String url;
    private String id;
    private String text;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
