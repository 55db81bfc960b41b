/*
 * Feeds a grid of themes with two optional full-width rows: a carousel header at position 0 built
 * from carouselThemes, and one native ad slot at adPosition, both laid out through the
 * BaseAdAdapter hooks. getItemViewType, getDataItemCount and getTheme share the adPosition and
 * carousel offsets to turn adapter positions into indices of the themes list. enableAd and
 * addThemes change those offsets while holding lock, and addThemes refreshes the whole list.
 * DefaultThemeListener handles taps on a theme either by opening its download URL directly, when a
 * feature flag and a remote config value both allow it, or by starting ThemeDetailActivity, and it
 * logs an event in both cases.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.kikatech.config.RemoteConfig;
import com.bralerix.adconfig.AdTrackingTags;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.Theme;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.ui.adapter.holder.SliderHolder;
import com.bralerix.ui.adapter.holder.ThemeHolder;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.widget.SingleThemeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThemeAdapter extends BaseAdAdapter {

    public interface ThemeListener {
        void onItemClick(View itemView, Theme theme, int position);

        void onDownloadClick(View view, Theme theme, int position);
    }

    /**
     * The type values 17 and 18 choose the store category tracking tag and, on download taps, an
     * extra tab event; every other type uses the direct1 tag.
     */
    public static class DefaultThemeListener implements ThemeListener {

        /**
         * Held weakly so a long-lived listener does not keep the context alive; each handler
         * returns without doing anything once the context has been collected.
         */
        private WeakReference<Context> contextRef;
        private String source;
        private int type;
        private String tag;
        private String pageName;

        public DefaultThemeListener(Context context, String source, String tag, String pageName, int type) {
            contextRef = new WeakReference<>(context);
            this.source = source;
            this.type = type;
            this.tag = tag;
            this.pageName = pageName;
        }

        @Override
        public void onItemClick(View itemView, final Theme theme, final int position) {
            if (contextRef.get() == null) {
                return;
            }
            Context context = contextRef.get();
            // tag is dereferenced here, so it must not be null; ads are turned off only for the
            // "menu_bar_theme" tag.
            boolean adOn = !tag.equals("menu_bar_theme");
            boolean isDirectDownload = false;
            // Direct download needs both the compile-time flag and the remote value
            // "download_theme_directly" equal to "1" (the default is "0"); if the URL is empty,
            // nothing opens but the event below is still logged, with isDirectDownload false.
            if (FeatureFlags.directDownloadEnabled && "1".equals(RemoteConfig.getInstance().getString("download_theme_directly", "0"))) {
                if (!TextUtils.isEmpty(theme.download_url)) {
                    isDirectDownload = true;
                    String url;
                    // This local tag is the tracking tag for the download URL and hides the field
                    // only inside this block; the logged "tag" below is the field.
                    String tag;
                    if (type == 17 || type == 18) {
                        url = theme.download_url;
                        tag = AdTrackingTags.storeCategoryTag;
                    } else {
                        url = theme.download_url;
                        tag = AdTrackingTags.direct1Tag;
                    }
                    AppStoreUtils.openDownloadUrl(context, url, tag);
                }
            } else {
                context.startActivity(ThemeDetailActivity.createIntent(context,
                        theme, "category", pageName, position, adOn));
            }
            // Logged for every tap with a live context, whichever path was taken above.
            TraceLogger.logEvent(context, "category", "card", "item",
                    EventTracker.newExtra()
                            .put("n", theme.name)
                            .put("isDirectDownload", String.valueOf(isDirectDownload))
                            .put("ad_on", String.valueOf(adOn))
                            .put("s", source).put("tag", tag)
                            .put("p", String.valueOf(position)));
        }

        @Override
        public void onDownloadClick(View view, final Theme theme, final int position) {
            if (contextRef.get() == null) {
                return;
            }

            Context context = contextRef.get();

            // Category types log this tab event first, before the same download-or-detail choice
            // as onItemClick.
            if (type == 17 || type == 18) {
                EventTracker.EventExtras extras = EventTracker.newExtra()
                        .put("category_detail_download", "1");
                TraceLogger.logEvent(view.getContext(), "tab_category", "tab_change", "category", extras);
            }

            if (FeatureFlags.directDownloadEnabled && "1".equals(RemoteConfig.getInstance().getString("download_theme_directly", "0"))) {
                if (!TextUtils.isEmpty(theme.download_url)) {
                    String url;
                    String tag;
                    if (type == 17 || type == 18) {
                        url = theme.download_url;
                        tag = AdTrackingTags.storeCategoryTag;
                    } else {
                        url = theme.download_url;
                        tag = AdTrackingTags.direct1Tag;
                    }
                    AppStoreUtils.openDownloadUrl(context, url, tag);
                }
            } else {
                context.startActivity(ThemeDetailActivity.createIntent(context,
                        theme, "category", pageName, position, !tag.equals("menu_bar_theme")));
            }
            TraceLogger.logEvent(context, "category", "download", "item",
                    EventTracker.newExtra()
                            .put("n", theme.name)
                            .put("s", source).put("tag", tag)
                            .put("p", String.valueOf(position)));
        }
    }

    /**
     * Held by enableAd and addThemes while they change adEnabled2, themes and adPosition together.
     */
    private final Object lock = new Object();

    /**
     * Adapter position of the ad row; only meaningful while adEnabled2 is true, and it is reset to
     * 0 otherwise.
     */
    private int adPosition = 0;
    private boolean adEnabled2 = false;
    private List<Theme> themes = new ArrayList<>();
    private List<Theme> carouselThemes = new ArrayList<>();

    private ThemeListener listener;
    private String source;
    private int spanCount;
    private String moreTitle;

    public ThemeAdapter(Context context, int spanCount) {
        this(context, spanCount, "");
    }

    public ThemeAdapter(Context context, int spanCount, String moreTitle) {
        super(context);
        this.spanCount = spanCount;
        this.moreTitle = moreTitle;
    }

    /**
     * Puts the ad after two full rows, or at the end when there are fewer themes; for example with
     * spanCount 3 and 10 themes the ad is at 6, and with 4 themes it is capped to 4.
     */
    private void updateAdPosition() {
        if (!adEnabled2) {
            adPosition = 0;
            return;
        }
        int position = spanCount * 2;
        if (position > themes.size()) {
            position = themes.size();
        }
        adPosition = position;
    }

    @Override
    public int getDataItemCount() {
        // The ad row is counted only when there is at least one theme; for example 10 themes, with
        // ads on and a carousel, give 10 + 1 + 1 = 12.
        int nativeAdOffset = themes.size() > 0 && adEnabled2 ? 1 : 0;
        int headOffset = !carouselThemes.isEmpty() ? 1 : 0;
        return themes.size() + nativeAdOffset + headOffset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // View types match getItemViewType: 0 is a theme card, 1 is the ad row built by
        // BaseAdAdapter, and 2 is the carousel.
        if (viewType == 0) {
            return ThemeHolder.inflate(inflater, parent, viewType);
        } else if (viewType == 1) {
            return super.onCreateViewHolder(inflater, parent, viewType);
        } else if (viewType == 2) {
            return SliderHolder.create(inflater, parent, viewType);
        } else {
            return null;
        }
    }

    /**
     * Removes the header offset first, then the ad offset; for example with a carousel, the ad at
     * 6 and position 7, the value becomes 6, then 5, so themes[5] follows themes[4] at position 5
     * with no gap.
     */
    public Theme getTheme(int position) {
        if (!carouselThemes.isEmpty()) {
            position -= 1;
        }
        if (adEnabled2 && position >= adPosition) {
            position -= 1;
        }

        return themes.get(position);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holderIn, final int position) {
        if (holderIn instanceof ThemeHolder) {
            final Theme theme = getTheme(position);
            ThemeHolder holder = (ThemeHolder) holderIn;
            holder.bindTheme(theme);

            // These handlers capture the position from bind time rather than reading it when
            // clicked.
            holder.themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }
                    listener.onItemClick(view, theme, position);
                }
            });
            holder.themeView.setOnActionClickListener(new SingleThemeView.ActionClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }
                    listener.onDownloadClick(view, theme, position);
                }
            });
        } else if (holderIn instanceof AdViewHolder) {
            AdViewHolder adHolder = (AdViewHolder) holderIn;
            bindAdItem(adHolder, source, position);
        } else if (holderIn instanceof SliderHolder) {
            // Rebuilds one Item per carousel theme on every bind, in the same order, so a slide
            // index matches an index in carouselThemes.
            LayoutItemEntry entry = new LayoutItemEntry(1);
            List<Item> items = new ArrayList<>();
            for (Theme item : carouselThemes) {
                Item itemNew = new Item();
                itemNew.image = item.carousel_icon;
                itemNew.url = item.url;
                itemNew.description = item.description;
                itemNew.downloadUrl = item.download_url;
                itemNew.key = item.key;
                itemNew.name = item.name;
                itemNew.pkgName = item.pkg_name;
                items.add(itemNew);
            }
            entry.setItems(items);
            SliderHolder holder = (SliderHolder) holderIn;
            holder.bind(entry);
            holder.setListener(new SliderHolder.SlideClickListener() {
                @Override
                public void onSlideClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider,
                                         LayoutItemEntry entry, Item item, int p) {
                    if (listener != null) {
                        // p is used as an index into carouselThemes and passed on as the position;
                        // no view is supplied, so listeners get null for itemView.
                        listener.onItemClick(null, carouselThemes.get(p), p);
                    }
                }
            });
        }
    }

    public void setOnThemeActionListener(ThemeListener listener) {
        this.listener = listener;
    }

    public void enableAd(String source, boolean needLoad) {
        // Returns with nothing changed when AdManager.shouldShowAds() or
        // AdManager.isBlockAppFeedAd() is true or needLoad is false; past this check needLoad is
        // true, so adEnabled2 becomes true.
        if (AdManager.getInstance().shouldShowAds() || AdManager.isBlockAppFeedAd() || !needLoad) {
            return;
        }
        this.source = source;
        synchronized (lock) {
            this.adEnabled2 = needLoad;
            // adPosition is recomputed here and again on every addThemes.
            updateAdPosition();
        }
        enableAds();
    }

    /**
     * A null collection is ignored; otherwise the themes are appended, the ad slot is moved to
     * match the new size, and the whole list is redrawn.
     */
    public void addThemes(Collection<Theme> themes) {
        if (themes == null) {
            return;
        }
        synchronized (lock) {
            this.themes.addAll(themes);
            updateAdPosition();
            notifyDataSetChanged();
        }
    }

    public void setCarouselThemes(List<Theme> carouselThemes) {
        // Stores the caller's list reference without notifying, so the header row appears or
        // disappears only when the adapter next redraws.
        this.carouselThemes = carouselThemes;
    }

    @Override
    protected String getPlacementKey() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to "more_themes".
        return !TextUtils.isEmpty(moreTitle) ? moreTitle : "more_themes";
    }

    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad and carousel rows take the full spanCount width; theme cards take one cell.
                return (getItemViewType(position) == 1 || getItemViewType(position) == 2) ? spanCount : 1;
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The ad check comes before the carousel check, so if adPosition is 0 the ad, not the
        // carousel, gets position 0.
        if (adEnabled2 && position == adPosition) {
            return 1;
        } else if (position == 0 && !carouselThemes.isEmpty()) {
            return 2;
        } else {
            return 0;
        }
    }
}
