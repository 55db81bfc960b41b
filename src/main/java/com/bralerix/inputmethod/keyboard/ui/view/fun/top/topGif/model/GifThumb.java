package com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.model;

import com.bralerix.request.RequestConfig;

/**
 * A GIF shown in the top strip: its address, size, the service it came from and an optional
 * source-specific extra (the Tenor or Giphy id).
 */
public class GifThumb {
    private final String url;
    private final int width;
    private final int height;
    private final RequestConfig.GifSource source;
    private final Object extra;

    public GifThumb(String url, int width, int height, RequestConfig.GifSource source) {
        this(url, width, height, source, null);
    }

    public GifThumb(String url, int width, int height, RequestConfig.GifSource source, Object extra) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.source = source;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public RequestConfig.GifSource getSource() {
        return source;
    }

    /**
     * The extra given at construction, or null.
     */
    public Object getExtra() {
        return extra;
    }
}
