// Stand-in for GIPHY tracking's GifTrackingCallback: maps adapter positions to media for the tracker.
package com.giphy.sdk.tracking;

import com.giphy.sdk.core.models.Media;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Tells the tracker which media sits at an adapter position and whether it has loaded. */
public interface GifTrackingCallback {

    /** The media at this position, or null. */
    Media mediaForIndex(int index);

    /** Whether the media at this position has loaded; if not, onLoaded is to be invoked once it has. */
    boolean isMediaLoadedForIndex(int index, Function0<Unit> onLoaded);
}
