/*
 * Callback interfaces used around sticker views. They cover tracking a shown group with a category
 * and type, reloading, open and close toggling, and receiving loaded, selected or ready groups,
 * with a separate onEmpty call on the ready listener.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

import com.bralerix.model.Sticker2;

import java.util.List;

public class StickerCallbacks {

    public interface OnStickerTrackListener {
        void onTrack(View view, Sticker2.StickerGroup group, String category, String type);
    }

    public interface OnReloadListener {
        void onReload();
    }

    public interface OnToggleListener {
        void onToggle(boolean open);
    }

    public interface OnGroupsLoadedListener {
        void onGroupsLoaded(List<Sticker2.StickerGroup> groups);
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(Sticker2.StickerGroup group);
    }

    public interface OnGroupsReadyListener {
        void onGroupsReady(List<Sticker2.StickerGroup> groups);

        void onEmpty();
    }
}
