package com.drarino.appkit;

import java.util.List;

/** A piece of content (emoji, sticker, GIF) and its image assets. */
public interface IEmContent {

    String getContentId();

    EmContentType getContentType();

    String getKeyword();

    EmSource getSource();

    /** The asset of the format, null when there is none. */
    EmAsset getAsset(EmAssetFormat format);

    EmAsset getAsset(EmAssetFormat format, EmAssetType type);

    List<EmAsset> getAssets();
}
