package com.bralerix.inputmethod.keyboard.internal;

/**
 * Size of the last key preview and its vertical offset from the key's top, in pixels. The
 * more-keys panel is placed with the same offset.
 */
public class PreviewParams {
    public int width;
    public int height;
    public int offsetY;
}
