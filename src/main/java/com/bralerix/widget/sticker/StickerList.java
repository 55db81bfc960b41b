/*
 * Wraps a sticker list supplied by the caller, giving bounds-checked access and saving the whole
 * list through StickerManager after each move or removal.
 */
package com.bralerix.widget.sticker;

import com.bralerix.inputmethod.keyboard.sticker.StickerManager;
import com.bralerix.model.app.Sticker;

import java.util.List;

public class StickerList {
    private List<Sticker> stickers;

    public int getCount() {
        return stickers == null ? 0 : stickers.size();
    }

    public Sticker getSticker(int position) {
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }
        return stickers.get(position);
    }

    /**
     * Removal then insertion: moving 0 to 2 in [A, B, C] gives [B, C, A]; indexes are not checked
     * here, so bad ones fail in the list itself.
     */
    public void moveSticker(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        final Sticker sticker = stickers.remove(fromPosition);
        stickers.add(toPosition, sticker);
        saveStickers();
    }

    public void setStickers(List<Sticker> stickers) {
        // The caller's list itself is kept and later changed in place.
        this.stickers = stickers;
    }

    public void saveStickers() {
        StickerManager.getInstance().saveStickers(stickers);
    }

    public void removeSticker(int pos) {
        if (pos < 0 || pos >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + pos);
        }

        stickers.remove(pos);
        saveStickers();
    }
}
