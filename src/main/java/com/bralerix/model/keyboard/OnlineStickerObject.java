package com.bralerix.model.keyboard;

import java.util.List;

/** A sticker from the online sticker search; index is its position in the result list. */
public class OnlineStickerObject {

    public String id;
    public String preview;
    public Image large;
    public int index;

    public static class Image {

        public String url;
    }

    /** A server answer holding stickers. */
    public static class Stickers {

        public List<OnlineStickerObject> stickers;
    }
}
