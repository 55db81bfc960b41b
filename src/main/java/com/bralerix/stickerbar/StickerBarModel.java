package com.bralerix.stickerbar;

/**
 * One item of the sticker bar: the image shown in the bar and the link opened on click.
 */
public class StickerBarModel {

    private final String image;
    private final String url;

    public StickerBarModel(String image, String url) {
        this.image = image;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
