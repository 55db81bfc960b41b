package com.bralerix.inputmethod.keyboard.ui.model.kika_custom_emoji;

/**
 * A custom emoji: the text that stands for it in the input and its image, either a file or a
 * drawable resource.
 */
public class KikaCustomEmoji {
    private final String text;
    private final String url;
    private final int imageRes;

    /**
     * An emoji whose image is the file at the given path.
     */
    public KikaCustomEmoji(String text, String url) {
        this.text = text;
        this.url = url;
        this.imageRes = 0;
    }

    public String getText() {
        return text;
    }

    /**
     * Path of the image file.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Drawable resource of the image, or 0 when the image is the file at getUrl.
     */
    public int getImageRes() {
        return imageRes;
    }
}
