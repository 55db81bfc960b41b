/*
 * Adapter for the pop-up recommendation strip, showing stickers from a FlashRecommendGroupRes,
 * loading placeholders and tag tips. setGroup stores a group and shows four loading cells.
 * setItems then rebuilds the list: it puts stickers derived from the group first and appends new
 * items whose search id is not already present. Binding loads each image with Glide and reports
 * bound, ready, loaded, failed and click events to AdapterCallback. When the gif source is GIPHY,
 * attachTracking reports each fully visible media once, and clicks also report click and sent
 * actions. release empties the list, drops the callback and clears the holders' contexts.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.giphy.sdk.analytics.models.enums.ActionType;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.tracking.GifTrackingCallback;
import com.giphy.sdk.tracking.GifTrackingManager;
import com.giphy.sdk.tracking.GifVisibilityListener;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.ui.model.Info;
import com.bralerix.inputmethod.keyboard.ui.model.SearchInfo;
import com.bralerix.inputmethod.keyboard.ui.transform.RoundedCornersTransform;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.request.RequestConfig;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DrawableUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FlashRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so it is shared by every adapter instance; it holds the embed URLs already reported
     * as seen, and only clearItems empties it.
     */
    private static HashSet<String> trackedUrls = new HashSet<>();
    /**
     * Keeps every holder created, so release can clear their contexts.
     */
    private ArrayList<RecyclerView.ViewHolder> holders = new ArrayList<RecyclerView.ViewHolder>();
    private Context context;
    private List<FlashState> items;

    private Drawable placeholder;
    private FlashRecommendGroupRes group;
    private AdapterCallback callback;
    /**
     * Set by buildItems from pop index 0 (secondItem from index 1), even when that pop is a gif
     * whose item is never added to the list.
     */
    private FlashState firstItem;
    private FlashState secondItem;
    private GifTrackingManager tracker;
    /**
     * Used both as the lookup key for GiphyAdTagManager and as the suffix of analytics event
     * names.
     */
    private String sourceName = "popup";
    private boolean searching;

    public FlashRecommendAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        placeholder = DrawableUtils.getTintedDrawable(context, R.drawable.fpopup_sticker_default,
                ContextCompat.getColor(context, R.color.text_color_secondary));
    }

    /**
     * Turns each non-gif pop into a Sticker item. With Tenor or Giphy as source it also attaches
     * search info carrying the pop's id and source (type 2 or 3). The image width is stored in
     * count and the height in position; onBindViewHolder later reads them back as an aspect ratio.
     */
    private List<FlashState> buildItems() {
        List<FlashState> items = new ArrayList<>();
        if (group != null && group.getPops() != null) {
            for (int i = 0; i < group.getPops().size(); i++) {
                FlashRecommendPopRes pop = group.getPops().get(i);
                FlashState item = new FlashState();
                if (!pop.isGifType()) {
                    item.setType(FlashState.Kind.Sticker);
                    item.setText(pop.getUrl());

                    SearchInfo searchInfo = null;
                    if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
                        searchInfo = new SearchInfo();
                        searchInfo.type = 2;
                        searchInfo.id = pop.getId();
                        searchInfo.source = pop.getSource();

                        Info info = new Info();
                        info.url = pop.getUrl();
                        if (pop.getSticker() != null && pop.getSticker().image != null) {
                            info.height = pop.getSticker().image.height;
                            info.width = pop.getSticker().image.width;
                            item.setCount(pop.getSticker().image.width);
                            item.setPosition(pop.getSticker().image.height);
                            searchInfo.picInfo = info;
                            // picInfo and tinyInfo share one Info object and are set only when the
                            // sticker has image data.
                            searchInfo.tinyInfo = info;
                        }
                        item.setSearchInfo(searchInfo);
                    } else if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                        searchInfo = new SearchInfo();
                        searchInfo.type = 3;
                        searchInfo.id = pop.getId();
                        searchInfo.source = pop.getSource();

                        Info info = new Info();
                        info.url = pop.getUrl();
                        if (pop.getSticker() != null && pop.getSticker().image != null) {
                            info.height = pop.getSticker().image.height;
                            info.width = pop.getSticker().image.width;
                            item.setCount(pop.getSticker().image.width);
                            item.setPosition(pop.getSticker().image.height);
                            searchInfo.picInfo = info;
                            searchInfo.tinyInfo = info;
                        }
                        item.setSearchInfo(searchInfo);
                    } else {
                        if (pop.getSticker() != null && pop.getSticker().image != null) {
                            item.setCount(pop.getSticker().image.width);
                            item.setPosition(pop.getSticker().image.height);
                        }
                    }
                    items.add(item);
                }
                // i counts every pop, gifs included, so these slots follow the group's order
                // rather than the built list.
                if (i == 0) {
                    firstItem = item;
                } else if (i == 1) {
                    secondItem = item;
                }
            }
        }
        return items;
    }

    public void clearGroup() {
        group = null;
    }

    /**
     * Creates the tracker once; later calls do nothing while it exists, and release does not null
     * it.
     */
    public void attachTracking(RecyclerView rv) {
        if (tracker == null) {
            tracker = new GifTrackingManager();
            tracker.attachToRecyclerView(rv, new GifTrackingCallback() {
                @Override
                public Media mediaForIndex(int index) {
                    try {
                        // Only Sticker items with a non-empty search id map to a Media. Any
                        // exception, such as an index beyond the list in getItemViewType, yields
                        // null.
                        if (getItemViewType(index) == FlashState.Kind.Sticker.ordinal() && getItems() != null && getItems().size() > 0) {
                            FlashState item = getItems().get(index);
                            if (item != null && item.getSearchInfo() != null && !TextUtils.isEmpty(item.getSearchInfo().id)) {
                                String key = sourceName;
                                return GiphyAdTagManager.getInstance().getMedia(item.getSearchInfo().id, key);
                            }
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    return null;
                }

                @Override
                public boolean isMediaLoadedForIndex(int index, Function0<Unit> onLoadedCallback) {
                    return true;
                }

            });
            tracker.addGifVisibilityListener(new GifVisibilityListener() {
                @Override
                public void onVisible(int index, Media media, View view, float visibilityRatio) {
                    // Only GIPHY media that is entirely visible (ratio exactly 1) is reported.
                    if (tracker != null && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY && visibilityRatio == 1f) {
                        try {
                            // De-duplicates by embed URL across all instances. The event suffix is
                            // _ad when the media has a non-empty tid, else _normal.
                            if (trackedUrls.contains(media.getEmbedUrl())) {
                                return;
                            }
                            tracker.trackMedia(media, ActionType.SEEN, "", "");
                            String key = sourceName;
                            AnalyticsManager.getInstance().logEventWithFlags("giphy_seen_" + key + (!TextUtils.isEmpty(media.getTid()) ? "_ad" : "_normal"),
                                    2);
                            trackedUrls.add(media.getEmbedUrl());
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void reset() {

                }
            });
        }
    }

    public void setGroup(FlashRecommendGroupRes group) {
        // Null groups and groups of type "lighting" or "lighting_suggest" are ignored, and any
        // previous group stays in place.
        if (group == null || "lighting".equals(group.getType()) || "lighting_suggest".equals(group.getType())) {
            return;
        }
        this.group = group;
        // A fresh list is installed first, because setItems clears this.items in place and must
        // not touch a list a caller handed over earlier.
        items = new ArrayList<>();
        List<FlashState> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            FlashState dummy = new FlashState();
            dummy.setType(FlashState.Kind.Dummy);
            items.add(dummy);
        }
        // Because the group is now set, setItems places these four placeholders after the stickers
        // built from the group.
        setItems(items);
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Marks that a gif search of the current pop session is under way.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setItems(List<FlashState> items) {
        if (items == null) {
            return;
        }
        // With a group, the list is rebuilt from the group on every call, so earlier appended
        // items survive only if passed again.
        if (hasGroup()) {
            // Group items come first; new items are appended unless their search id is already present.
            ArrayList<FlashState> flashStates = new ArrayList<>(buildItems());
            for (FlashState item : items) {
                boolean containId = false;
                // A null search info or id on either side throws here and is swallowed; the scan
                // for that item stops with containId false, so the item is appended.
                try {
                    for (FlashState flashState : flashStates) {
                        if (flashState.getSearchInfo().id.equals(item.getSearchInfo().id)) {
                            containId = true;
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                if (!containId) {
                    flashStates.add(item);
                }
            }
            this.items.clear();
            this.items.addAll(flashStates);
        } else {
            // Without a group, the caller's list is kept by reference, so a later clearItems or
            // release also empties the caller's list.
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void clearItems(boolean notifyChange) {
        if (items != null) {
            items.clear();
            if (notifyChange) {
                notifyDataSetChanged();
            }
        }
        // Clearing the shared URL set means media already reported as seen can be reported again
        // after this.
        trackedUrls.clear();
        resetTracking();
    }

    public boolean hasGroup() {
        return group != null;
    }

    public void resetTracking() {
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            if (tracker != null) {
                tracker.reset();
            }
        }
    }

    public void updateTracking() {
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            if (tracker != null) {
                tracker.updateTracking();
            }
        }
    }

    public List<FlashState> getItems() {
        return items;
    }

    /**
     * With the callback gone, Glide listeners and click handlers from earlier binds stop
     * reporting. The tracker is reset but kept, so attachTracking will not build a new one.
     */
    public void release() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
        callback = null;
        for (RecyclerView.ViewHolder holder : holders) {
            if (holder instanceof PopViewHolder) {
                ((PopViewHolder) holder).clearContext();
            }
        }
        holders.clear();
        if (tracker != null && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            tracker.reset();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the Kind ordinal; onCreateViewHolder maps Sticker and Dummy to the
        // sticker layout and every other kind to the indicator layout.
        return items.get(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PopViewHolder holder;
        if (viewType == FlashState.Kind.Sticker.ordinal() || viewType == FlashState.Kind.Dummy.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_pop_flash_sticker_list_item, parent, false);
            holder = new PopViewHolder(context, PopViewHolder.TYPE_STICKER, view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_pop_flash_recommend_item, parent, false);
            holder = new PopViewHolder(context, PopViewHolder.TYPE_INDICATOR, view);
        }
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FlashState item = items.get(position);
        final FlashState.Kind type = item.getType();
        if (holder instanceof PopViewHolder) {
            PopViewHolder viewHolder = (PopViewHolder) holder;
            AppCompatImageView view = viewHolder.imageView;
            switch (type) {
                case Sticker:
                    if (view == null) {
                        return;
                    }
                    holder.itemView.setTag(position);

                    final String url = item.getText();
                    if (url == null) {
                        return;
                    }
                    // The pop's source text is written into the view but kept hidden.
                    if (group != null && group.getPops() != null && group.getPops().size() > position) {
                        String sourceText = group.getPops().get(position).getSource();
                        viewHolder.sourceView.setText(sourceText);
                        viewHolder.sourceView.setVisibility(View.GONE);
                    }

                    view.layout(0, 0, 0, 0);
                    if (item.getCount() > 0 && item.getPosition() > 0) {
                        // Width follows the stored aspect ratio at the fixed layout height. For
                        // example, an image 200 wide and 100 high in a 60-pixel-high view gets
                        // 200*60/100 = 120; integer division truncates.
                        int size = (item.getCount() * view.getLayoutParams().height) / item.getPosition();
                        view.getLayoutParams().width = size;
                    }
                    final long startTime = System.currentTimeMillis();
                    if (callback != null) {
                        callback.onItemBound(position, startTime);
                    }
                    // An item counts as an ad when its GIPHY media has a non-empty tid.
                    boolean isAd = false;
                    if (item != null && item.getSearchInfo() != null && !TextUtils.isEmpty(item.getSearchInfo().id)) {
                        Media media = GiphyAdTagManager.getInstance().getMedia(item.getSearchInfo().id, sourceName);
                        if (media != null && !TextUtils.isEmpty(media.getTid())) {
                            isAd = true;
                        }
                    }
                    // Ads get a signature from the current second and no disk cache, so they are
                    // fetched again rather than served from cache. Other images use the key from
                    // createDayKey with DATA disk caching.
                    Glide.with(context)
                            .load(url)
                            .apply(new RequestOptions()
                                    .placeholder(placeholder)
                                    .error(placeholder)
                                    .signature(isAd ? new ObjectKey(System.currentTimeMillis() / 1000L) : GiphyAdTagManager.getInstance().createDayKey())
                                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransform(context, DensityUtils.dpToPx(context, 3.0F), 0))
                                    .diskCacheStrategy(isAd ? DiskCacheStrategy.NONE : DiskCacheStrategy.DATA)
                            )
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    if (callback != null) {
                                        // Returning false from both listener methods lets Glide
                                        // still set the drawable or error placeholder into the
                                        // view.
                                        callback.onItemReady(position, FlashState.Kind.Sticker, resource.getIntrinsicWidth());
                                        callback.onItemLoaded(position);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if (callback != null) {
                                        callback.onItemFailed(position);
                                    }
                                    return false;
                                }
                            })
                            .into(view);
                    // The handler reports the click to the callback first. For GIPHY it then
                    // tracks CLICK and SENT and logs matching click and sent events with the same
                    // _ad/_normal suffix.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                // position and item are captured at bind time, so a click reports
                                // the item that was bound, even if the list has changed since.
                                callback.onStickerClick(position, url, item.getSearchInfo());
                            }
                            if (tracker != null && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                                if (item != null && item.getSearchInfo() != null && !TextUtils.isEmpty(item.getSearchInfo().id)) {
                                    String key = sourceName;
                                    Media media = GiphyAdTagManager.getInstance().getMedia(item.getSearchInfo().id, key);
                                    if (media != null) {
                                        tracker.trackMedia(media, ActionType.CLICK, "", "");
                                        tracker.trackMedia(media, ActionType.SENT, "", "");

                                        AnalyticsManager.getInstance().logEventWithFlags("giphy_click_" + key + (!TextUtils.isEmpty(media.getTid()) ? "_ad" : "_normal"),
                                                2);
                                        AnalyticsManager.getInstance().logEventWithFlags("giphy_sent_" + key + (!TextUtils.isEmpty(media.getTid()) ? "_ad" : "_normal"),
                                                2);
                                    }
                                }
                            }
                        }
                    });
                    break;
                case Dummy:
                    if (view == null) {
                        return;
                    }
                    // A Dummy cell only shows the loading animation and has no click handler of
                    // its own.
                    holder.itemView.setTag(position);
                    Glide.with(context)
                            .load(Integer.valueOf(R.drawable.fpopup_loading))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransform(context, DensityUtils.dpToPx(context, 3.0F), 0))
                            )
                            .into(view);
                    break;
                case Tip:
                    // A Tip with an empty tag shows the loading animation with blank text until a
                    // tag arrives.
                    if (TextUtils.isEmpty(item.getTag())) {
                        viewHolder.textView.setText("");
                        viewHolder.loadingView.setVisibility(View.VISIBLE);
                        Glide.with(holder.itemView.getContext())
                                .load(Integer.valueOf(R.drawable.newpopup_bg_tag_loading_gif))
                                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                                .into(viewHolder.loadingView);
                    } else {
                        viewHolder.textView.setText(item.getTag());
                        viewHolder.loadingView.setVisibility(View.GONE);
                    }
                    viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the sticker handler, this re-reads the list at click time and
                            // ignores out-of-range positions and empty tags.
                            if (items == null || position >= items.size()
                                    || items.get(position) == null
                                    || TextUtils.isEmpty(items.get(position).getTag())) {
                                return;
                            }
                            if (callback != null) {
                                callback.onTipClick(items.get(position).getTag());
                            }
                        }
                    });
                    break;
                // TipNull always shows the loading state and sets no click listener.
                case TipNull:
                    viewHolder.textView.setText("");
                    viewHolder.loadingView.setVisibility(View.VISIBLE);
                    Glide.with(holder.itemView.getContext())
                            .load(Integer.valueOf(R.drawable.newpopup_bg_tag_loading_gif))
                            .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                            .into(viewHolder.loadingView);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Holds only the views its type needs. TYPE_STICKER fills imageView and sourceView,
     * TYPE_INDICATOR fills textView and loadingView, and the others stay null, which is why
     * binding checks imageView for null.
     */
    static class PopViewHolder extends RecyclerView.ViewHolder {
        public static final int TYPE_STICKER = 0;
        public static final int TYPE_INDICATOR = 2;

        Context context;
        private AppCompatImageView imageView;
        private ImageView loadingView;
        private TextView textView;
        private TextView sourceView;
        int viewType;

        public PopViewHolder(Context context, int viewType, View itemView) {
            super(itemView);
            this.context = context;
            this.viewType = viewType;
            switch (viewType) {
                case TYPE_STICKER:
                    imageView = itemView.findViewById(com.drarino.appkit.R.id.image);
                    sourceView = itemView.findViewById(R.id.source_text);
                    break;
                case TYPE_INDICATOR:
                    textView = (TextView) itemView.findViewById(com.drarino.appkit.R.id.text);
                    loadingView = (ImageView) itemView.findViewById(R.id.loading);
                    break;
            }
        }

        /**
         * Called by release to drop the holder's context reference.
         */
        public void clearContext() {
            context = null;
        }
    }

    /**
     * Receives bind, load and click events from the adapter. onItemBound fires before the image
     * load starts, and onItemReady, onItemLoaded and onItemFailed fire from Glide's listener once
     * the load finishes.
     */
    public interface AdapterCallback {
        void onStickerClick(int position, String url, SearchInfo searchInfo);

        void onTipClick(String s);

        void onItemBound(int position, long time);

        void onItemReady(int position, FlashState.Kind type, int width);

        void onItemLoaded(int position);

        void onItemFailed(int position);
    }

}
