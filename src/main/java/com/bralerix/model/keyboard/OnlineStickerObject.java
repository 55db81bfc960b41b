package com.bralerix.model.keyboard;

import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

import java.util.List;

/** A sticker from the online sticker search; index is its position in the result list. */
public class OnlineStickerObject implements FunItemModel.DataItem {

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

    /** The image shown in the sticker cell. */
    @Override
    public String getString() {
        return preview;
    }

    /** No resource id: the cell shows the image. */
    @Override
    public int getInt() {
        return 0;
    }
}
