package com.bralerix.model.keyboard.sticker;

import java.util.List;

/** A category of the online sticker panel, shown as a tab with its preview image. */
public class StickerCategory extends BaseCategory {

    public String preview;

    /** A server answer holding the categories. */
    public static class CategoriesList {

        public List<StickerCategory> categories;
    }
}
