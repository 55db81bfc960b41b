package com.bralerix.inputmethod.keyboard.gif;

/**
 * Progress of a GIF share: before the file is sent, after it was sent, or when it failed.
 */
public interface GifCallback {

    void onPreShare();

    void onFinish();

    void onFailed();
}
