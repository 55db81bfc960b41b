package com.bralerix.model.keyboard.gif;

import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.giphy.sdk.core.models.Media;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A GIF of the GIF panel, from the app's server, Tenor or GIPHY (source names which): its gif,
 * mp4 and small gif renditions and the preview image.
 */
public class Gif implements FunItemModel.DataItem {

    public int id;
    @SerializedName("source_id")
    public String sourceId;
    @SerializedName("tenor_id")
    public String tenorId;
    public String source;
    public String title;
    public String preview;
    public int index;
    public Resource gif;
    public Resource mp4;
    @SerializedName("tiny_gif")
    public Resource tinyGif;
    private Media giphyMedia;

    /** The GIPHY item the GIF was made from. */
    public void setGiphyMedia(Media giphyMedia) {
        this.giphyMedia = giphyMedia;
    }

    /** One rendition: its url, size in pixels, length in seconds and file size in bytes. */
    public static class Resource {

        public String url;
        public int width;
        public int height;
        public float duration;
        @SerializedName("file_size")
        public int fileSize;
    }

    /** A server answer holding GIFs. */
    public static class GifList {

        public List<Gif> resources;
    }

    /** The image shown in the GIF cell. */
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
