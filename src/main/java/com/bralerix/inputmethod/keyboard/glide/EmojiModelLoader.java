/*
 * Glide model loader that accepts every EmojiModelKey and pairs it, as its own cache key, with a
 * new EmojiDrawableFetcher; the requested width, height and options are ignored.
 */
package com.bralerix.inputmethod.keyboard.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

public class EmojiModelLoader implements ModelLoader<EmojiModelKey, Drawable> {

    @Override
    public LoadData<Drawable> buildLoadData(EmojiModelKey emojiModelKey, int width, int height, Options options) {
        return new LoadData<>(emojiModelKey, new EmojiDrawableFetcher(emojiModelKey));
    }

    @Override
    public boolean handles(EmojiModelKey emojiModelKey) {
        return true;
    }

}
