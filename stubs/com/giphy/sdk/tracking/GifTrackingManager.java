// Stand-in for GIPHY tracking's GifTrackingManager: measures media visibility in a RecyclerView; sends no pingbacks to GIPHY.
package com.giphy.sdk.tracking;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.analytics.models.enums.ActionType;
import com.giphy.sdk.core.models.Media;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Watches a RecyclerView of GIPHY media and tells its listeners how much of each loaded media is
 * visible, after every scroll and on updateTracking(). trackMedia would send a pingback to GIPHY;
 * this stand-in reaches no server and only logs it (tag "GifTracking", verbose).
 */
public class GifTrackingManager {
    private static final String TAG = "GifTracking";

    private final List<GifVisibilityListener> listeners = new ArrayList<>();
    private RecyclerView recyclerView;
    private GifTrackingCallback callback;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            updateTracking();
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView, GifTrackingCallback callback) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.callback = callback;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void addGifVisibilityListener(GifVisibilityListener listener) {
        listeners.add(listener);
    }

    /** Reports the visible fraction of every loaded media now on screen to the listeners. */
    public void updateTracking() {
        RecyclerView rv = recyclerView;
        if (rv == null || callback == null || rv.getWidth() == 0 || rv.getHeight() == 0) {
            return;
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int position = rv.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Media media = callback.mediaForIndex(position);
            if (media == null) {
                continue;
            }
            boolean loaded = callback.isMediaLoadedForIndex(position, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    updateTracking();
                    return Unit.INSTANCE;
                }
            });
            if (!loaded) {
                continue;
            }
            float ratio = visibleRatio(child, rv.getWidth(), rv.getHeight());
            for (GifVisibilityListener listener : new ArrayList<>(listeners)) {
                listener.onVisible(position, media, child, ratio);
            }
        }
    }

    /** Records that the user did something with a media; no pingback leaves the device. */
    public void trackMedia(Media media, ActionType action, String layoutType, String placement) {
        if (media == null || action == null) {
            return;
        }
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, action + " " + media.getId());
        }
    }

    /** Starts tracking afresh and tells the listeners so. */
    public void reset() {
        for (GifVisibilityListener listener : new ArrayList<>(listeners)) {
            listener.reset();
        }
    }

    private static float visibleRatio(View child, int parentWidth, int parentHeight) {
        int width = child.getWidth();
        int height = child.getHeight();
        if (width <= 0 || height <= 0) {
            return 0f;
        }
        int visibleWidth = Math.min(child.getRight(), parentWidth) - Math.max(child.getLeft(), 0);
        int visibleHeight = Math.min(child.getBottom(), parentHeight) - Math.max(child.getTop(), 0);
        if (visibleWidth <= 0 || visibleHeight <= 0) {
            return 0f;
        }
        return (float) (visibleWidth * visibleHeight) / (width * height);
    }
}
