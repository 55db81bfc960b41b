package com.bralerix.model.keyboard;

/** An app that provides stickers, offered for download from the sticker panel. */
public class SupportAppItem {

    private String title;
    public String shortName;
    public String description;
    public String icon;

    public String getTitle() {
        return title;
    }
}
