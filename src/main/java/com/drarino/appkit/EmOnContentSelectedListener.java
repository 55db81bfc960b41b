package com.drarino.appkit;

/** Told when the user picks a content (sticker, GIF ...) to send. */
public interface EmOnContentSelectedListener {

    void onContentSelected(EmContent content);
}
