/*
 * Glide factory that supplies EmojiModelLoader for the EmojiModelKey-to-Drawable mapping; each
 * build returns a new stateless loader, and teardown has nothing to release.
 */
package com.bralerix.inputmethod.keyboard.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class EmojiModelLoaderFactory implements ModelLoaderFactory<EmojiModelKey, Drawable> {

    @Override
    public ModelLoader<EmojiModelKey, Drawable> build(MultiModelLoaderFactory multiFactory) {
        return new EmojiModelLoader();
    }

    @Override
    public void teardown() { }

}
