/*
 * Shows GIF search results as image cells loaded through Glide, each cell scaled to a fixed height
 * with a width that follows the result's aspect ratio. Tapping a cell writes the result URL into
 * the text field behind a zero-width-space marker and logs the click. When the GIF source is
 * GIPHY, the tap is also reported to the GIPHY tracking manager. attachTracking sets up visibility
 * tracking that reports each fully visible GIF once, deduplicated through a static set of embed
 * URLs. Low memory makes setResults ignore new lists and stops Glide from showing loaded images.
 * release clears the results and the context and resets tracking.
 */
package com.bralerix.inputmethod.keyboard.ui.gamemenu;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.giphy.sdk.analytics.models.enums.ActionType;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.tracking.GifTrackingCallback;
import com.giphy.sdk.tracking.GifTrackingManager;
import com.giphy.sdk.tracking.GifVisibilityListener;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.pop.PopData;
import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;
import com.bralerix.inputmethod.keyboard.ui.model.SearchResult;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GifSearchModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.request.RequestConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class GifSearchAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by reference in setResults and set to null by release; getItemCount treats null as
     * an empty list.
     */
    private List<SearchResult> results = new ArrayList<>();
    private GifTrackingManager trackingManager;
    private Context context;
    /**
     * Static, so it is shared by every adapter instance and survives release and resetTracking. A
     * GIF counted as seen is not reported again while the class stays loaded.
     */
    private static HashSet<String> seenUrls = new HashSet<>();
    /**
     * A reused buffer that getMemoryInfo refills on each low-memory check.
     */
    private ActivityManager.MemoryInfo memoryInfo;
    private ActivityManager activityManager;

    /**
     * Clearing context makes any later bindItem return before starting a Glide load.
     */
    public void release() {
        if (results != null) {
            results.clear();
            results = null;
        }
        context = null;
        resetTracking();
    }

    /**
     * Reads all the text in the field. If a zero-width-space marker is present, everything from
     * the last marker onward is dropped, so a new pick replaces the previous URL. Otherwise a
     * space is appended as a separator. Example: "hi" becomes "hi " + marker + url1, and a second
     * pick turns that into "hi " + marker + url2.
     */
    private void appendToInput(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String text = InputManager.getInstance().getConnection().getAllText();
        if (text.contains(GifSearchModule.zeroWidthSpace)) {
            text = text.substring(0, text.lastIndexOf(GifSearchModule.zeroWidthSpace));
        } else {
            text = text + " ";
        }
        text = text + GifSearchModule.zeroWidthSpace + url;
        InputManager.getInstance().reloadTextAroundCursor();
        InputManager.getInstance().commitText(text);
        // The loop runs url.length() + 1 times, because it counts down from the length to 0
        // inclusive. A 30-character URL sends 31 left-arrow presses, moving the cursor back one
        // place past the start of the URL.
        int length = url.length();
        while (length >= 0) {
            length--;
            InputManager.getInstance().sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    public GifSearchAdapter(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.memoryInfo = new ActivityManager.MemoryInfo();
    }

    /**
     * viewType is ignored: every row, including type 1, uses the same layout.
     */
    public GifSearchViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gif_search_list_item, parent, false);
        return new GifSearchViewHolder(v);
    }

    public void bindItem(GifSearchViewHolder holder, final int position) {
        final ImageView imageView = holder.imageView;

        // Type 1 rows hide the image and get no Glide load and no click handler. RecyclerView
        // pools holders by view type, so such a holder is only reused for another type 1 row.
        if (results.get(position).type == 1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            try {
                ViewGroup.LayoutParams layoutParam = holder.itemView.getLayoutParams();
                // Integer math: a 120px edit height and a 200x100 GIF give a 240px-wide cell. A
                // zero height or missing layout params throws, and the catch leaves the cell's
                // earlier width in place.
                layoutParam.width = GifSearchModule.gifSearchEditHeight * results.get(position).getWidth() / results.get(position).getHeight();
                holder.itemView.setLayoutParams(layoutParam);
                holder.itemView.setTag(imageView);
            } catch (Exception e) {
            }


            if (context == null) {
                return;
            }
            Glide.with(context).load(results.get(position).url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                activityManager.getMemoryInfo(memoryInfo);
                                if (memoryInfo.lowMemory) {
                                    return true;
                                }
                            } catch (Exception e) {

                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's defaults.
                            return false;
                        }
                    }).apply(new RequestOptions()
                    .placeholder(R.color.setup_wizard_btn_text_disable)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .fitCenter().skipMemoryCache(true)).into(imageView);

            // bind actions
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when the row was bound. The
                    // IndexOutOfBoundsException catch covers a list that shrank since then.
                    try {
                        PopData searchResultPopData = new PopData();
                        if (results == null) {
                            return;
                        }
                        SearchResult result = results.get(position);
                        searchResultPopData.put(0, result);
                        appendToInput(result.getUrl());
                        EventTracker.EventExtras extras = EventTracker.newExtra();
                        extras.put("utl", result.getUrl());
                        extras.put("id", result.getId());
                        extras.put("text", TextHelper.getCurrentWord());
                        extras.put("pos", String.valueOf(position));
                        TraceLogger.reportEvent(AppContext.getContext(), "extra_fb_module", "click_item", "item", extras);
                        // GIPHY reporting needs four things: attached tracking, GIPHY as the
                        // source, a non-empty id, and media that GiphyAdTagManager holds under the
                        // "fb" tag. Event names end in "_ad" when the media has a tid, otherwise
                        // "_normal", e.g. "giphy_click_fb_ad".
                        if (trackingManager != null && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                            if (result != null && !TextUtils.isEmpty(result.getId())) {
                                Media media = GiphyAdTagManager.getInstance().getMedia(result.getId(), "fb");
                                if (media != null) {
                                    trackingManager.trackMedia(media, ActionType.CLICK, "", "");
                                    trackingManager.trackMedia(media, ActionType.SENT, "", "");
                                    AnalyticsManager.getInstance().logEventWithFlags("giphy_click_" + "fb" + (!TextUtils.isEmpty(media.getTid()) ? "_ad" : "_normal"), 2);
                                    AnalyticsManager.getInstance().logEventWithFlags("giphy_sent_" + "fb" + (!TextUtils.isEmpty(media.getTid()) ? "_ad" : "_normal"), 2);
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The low-memory check comes first. Under low memory the new list is dropped and the old
     * results stay on screen. A null list is also ignored, and a non-null one is stored as given,
     * not copied.
     */
    public void setResults(List<SearchResult> results) {
        try {
            activityManager.getMemoryInfo(memoryInfo);
            if (memoryInfo.lowMemory) {
                return;
            }
        } catch (Exception e) {
        }
        if (results == null) {
            return;
        }
        this.results = results;
        notifyDataSetChanged();
    }

    /**
     * Only the first call does anything. Later calls keep the tracking manager bound to the first
     * RecyclerView.
     */
    public void attachTracking(RecyclerView recyclerView) {
        if (trackingManager == null) {
            trackingManager = new GifTrackingManager();
            trackingManager.attachToRecyclerView(recyclerView, new GifTrackingCallback() {
                @Override
                public Media mediaForIndex(int i) {
                    try {
                        // Maps a row index to GIPHY media by the result id. Every failure or
                        // missing entry returns null.
                        if (null == results || results.size() <= 0) {
                            return null;
                        }
                        SearchResult result = results.get(i);
                        if (result != null && !TextUtils.isEmpty(result.getId())) {
                            return GiphyAdTagManager.getInstance().getMedia(result.getId(), "fb");
                        }
                        return null;
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public boolean isMediaLoadedForIndex(int i, Function0<Unit> onceLoaded) {
                    // Always reports the media as loaded, so visibility tracking does not wait for
                    // the image to finish loading.
                    return true;
                }
            });
            trackingManager.addGifVisibilityListener(new GifVisibilityListener() {
                @Override
                public void reset() {

                }

                @Override
                public void onVisible(int i, Media media, View view, float v) {
                    if (trackingManager != null && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                        // Only exact full visibility counts; a partly visible cell is never
                        // reported as seen.
                        if (v == 1.0f) {
                            try {
                                if (seenUrls.contains(media.getEmbedUrl())) {
                                    return;
                                }
                                trackingManager.trackMedia(media, ActionType.SEEN, "", "");
                                AnalyticsManager.getInstance().logEventWithFlags("giphy_seen_" + "fb" + (!TextUtils.isEmpty(media.getTid()) ? "_ad" : "_normal"), 2);
                                seenUrls.add(media.getEmbedUrl());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Both tracking calls do nothing unless the source is GIPHY and attachTracking has already
     * created the manager.
     */
    public void resetTracking() {
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            if (trackingManager != null) {
                trackingManager.reset();
            }
        }
    }

    public void updateTracking() {
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            if (trackingManager != null) {
                trackingManager.updateTracking();
            }
        }
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes results is non-null; this holds while getItemCount is above zero.
        return results.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GifSearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    static class GifSearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private RelativeLayout moduleLayout;

        public GifSearchViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            moduleLayout = itemView.findViewById(R.id.gif_search_module_layout);
        }
    }
}
