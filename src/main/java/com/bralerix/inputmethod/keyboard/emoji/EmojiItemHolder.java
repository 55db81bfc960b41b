/*
 * Plain record tying an emoji item to its order, type, key, selection state and its view, held
 * weakly.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.view.View;

import java.lang.ref.WeakReference;

public class EmojiItemHolder {
    public int order;
    public EmojiFunItem item;
    public WeakReference<View> viewRef;
    public int type;
    public String key;
    public boolean selected;

    public EmojiItemHolder(EmojiFunItem item , int order, int type, String key, View view, boolean selected) {
        this.item = item;
        this.order = order;
        // The view can be garbage-collected, so viewRef.get() may return null.
        this.viewRef= new WeakReference<>(view);
        this.type = type;
        this.key = key;
        this.selected = selected;
    }
}
