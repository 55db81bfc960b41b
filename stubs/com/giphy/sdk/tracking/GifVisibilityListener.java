// Stand-in for GIPHY tracking's GifVisibilityListener: told how much of each tracked media is on screen.
package com.giphy.sdk.tracking;

import android.view.View;

import com.giphy.sdk.core.models.Media;

/** Receives visibility updates of tracked media. */
public interface GifVisibilityListener {

    /** The media at this position shows this fraction (0 to 1) of its view. */
    void onVisible(int index, Media media, View view, float visibilityRatio);

    /** Tracking has been reset. */
    void reset();
}
