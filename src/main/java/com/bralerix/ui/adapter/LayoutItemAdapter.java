/*
 * A RecyclerView adapter that renders a list of LayoutItemEntry sections, picking a holder for
 * each by the entry's numeric type, and turns taps inside those holders into navigation and
 * analytics events. onBindViewHolder wires each holder's click callbacks to the adapter's
 * OnItemClickListener and passes the bound position. DefaultItemClickHandler is a ready-made
 * listener: it parses the clicked entry's or item's URI, builds an Intent for an in-app screen
 * (scheme "app") or an external target, starts it, and logs an event labelled with its location.
 * Bound slider layouts are held through weak references so that pauseSliders and startSliders can
 * stop and restart their auto-cycling, and onViewRecycled drops them again. Entries are replaced
 * or appended under a lock, and each change is followed by a full dataset refresh.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.daimajia.slider.library.SliderLayout;
import com.kikatech.config.RemoteConfig;
import com.bralerix.adconfig.AdTrackingTags;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.modularization.Sound;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.EmojiTracker;
import com.bralerix.ui.PackageTracker;
import com.bralerix.ui.StickerOnlineDetailActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.ui.adapter.holder.AdThemeHolder;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.ui.adapter.holder.BannerHolder;
import com.bralerix.ui.adapter.holder.BaseEntryHolder;
import com.bralerix.ui.adapter.holder.ColorListHolder;
import com.bralerix.ui.adapter.holder.DoubleThemeHolder;
import com.bralerix.ui.adapter.holder.LinearItemHolder;
import com.bralerix.ui.adapter.holder.ListHolder;
import com.bralerix.ui.adapter.holder.SingleThemeHolder;
import com.bralerix.ui.adapter.holder.SliderHolder;
import com.bralerix.ui.adapter.holder.TitleHolder;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LayoutItemAdapter extends BaseAdAdapter {
    /**
     * May be null; every callback below checks it before forwarding, so with no listener set, taps
     * do nothing.
     */
    private OnItemClickListener listener;
    /**
     * Returned as the ad placement key, and compared with "theme_online" and "home" to decide
     * which impression records run on bind and attach.
     */
    private String source;
    /**
     * Passed to the base class's ad binding calls together with the row position.
     */
    private String location;
    private List<LayoutItemEntry> items;
    /**
     * Guards replaceItems and appendItems only; getItemCount, getItemViewType and onBindViewHolder
     * read the list without taking it.
     */
    private final Object lock = new Object();
    /**
     * Weak references let layouts of discarded holders be collected; cleared references are pruned
     * in pauseSliders and onViewRecycled.
     */
    private List<WeakReference<SliderLayout>> sliders;

    /**
     * Callbacks the adapter raises from holder clicks; each receives the adapter so a handler can
     * call notifyItemChanged on it or read getItems.
     */
    public interface OnItemClickListener {
        void onMoreClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, int position);

        void onItemClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, int pos);

        void onItemClickWithSource(LayoutItemAdapter adapter,
                                   View view, LayoutItemEntry entry, Item item, String source, int pos);

        void onSliderItemClick(LayoutItemAdapter adapter,
                               com.daimajia.slider.library.SliderTypes.BaseSliderView slider, LayoutItemEntry entry, Item item, int pos);
    }

    /**
     * Listener whose analytics events are labelled with the location given at construction;
     * getTagName also switches on it, so any location other than the three it names yields the
     * "other" tag.
     */
    public static class DefaultItemClickHandler implements OnItemClickListener {
        private String location;

        public DefaultItemClickHandler(String location) {
            this.location = location;
        }

        // "more" tag for list headers (type 2) and category lists (type 18), otherwise "tag"
        private String getTagName(int type) {
            boolean isMore = type == 18 || type == 2;
            switch (location) {
                case "home":
                    return isMore ? "home_more" : "home_tag";
                case "theme_online":
                    return isMore ? "theme_more" : "theme_tag";
                case "tab_category":
                    return isMore ? "category_more" : "category_tag";
                default:
                    return "other";
            }
        }

        /**
         * Follows the entry's own URL rather than an item's, for header "more" buttons and
         * banners. An "app" URL whose first segment is "categories" opens the category screen
         * keyed by the entry; other "app" paths start nothing but are still logged. Any other
         * scheme first checks whether the input-method second setup step is pending; if so, its
         * dialog is shown and the method returns without logging. Otherwise AppStoreUtils may
         * build the intent, with a plain ACTION_VIEW as the fallback.
         */
        @Override
        public void onMoreClick(LayoutItemAdapter adapter, View view,
                                LayoutItemEntry entry, int position) {
            final String actionUrl = entry.getUrl();
            if (TextUtils.isEmpty(actionUrl)) {
                return;
            }
            Context context = view.getContext();
            Uri uri = Uri.parse(actionUrl);
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }
            String buttonTag = null;
            Intent intent = null;
            if (scheme.equals("app")) {
                List<String> paths = uri.getPathSegments();
                // An "app" URL with no path segments returns here, so no event is logged either.
                if (paths.size() == 0) {
                    return;
                } else if (paths.get(0).equalsIgnoreCase("categories")) {
                    buttonTag = "buttonMore";
                    intent = CategoryThemesActivity.newIntent(context, entry.getKey(), entry.getTitle(), getTagName(entry.getType()));
                }
            } else {
                if (InputMethodSetupManager.getInstance().checkSecondStepPending(view.getContext())) {
                    InputMethodSetupManager.getInstance().showSecondStepDialog(view.getContext());
                    return;
                }
                intent = AppStoreUtils.createIntent(actionUrl);
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }

            // If startActivity throws, the action is cleared and the same intent is tried once
            // more; a second failure is only logged, and the event below is still sent.
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    intent.setAction(null);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.logError(e);
                    }
                }
            }
            // The extras are built whether or not an intent started, but the event is sent only
            // for entry type 2 (title rows) under "more" and type 6 (banner rows) under "banner".
            EventTracker.EventExtras extras = EventTracker.newExtra().put("n", actionUrl);
            if (!TextUtils.isEmpty(entry.getTitle())) {
                extras.put("s", entry.getTitle());
            }
            if (!TextUtils.isEmpty(buttonTag)) {
                extras.put("tag", buttonTag);
            }
            extras.put("i", String.valueOf(position));
            if (entry.getType() == 2) {
                TraceLogger.logEvent(view.getContext(),
                        location, "more", "item", extras);
            } else if (entry.getType() == 6) {
                TraceLogger.logEvent(view.getContext(),
                        location, "banner", "item", extras);
            }
        }

        /**
         * Sends an extra "click" event only when the source is "card". The tag extra (the URI's
         * first segment) is added only on "home", and target_name (the item's package name) only
         * on "home" and "theme_online".
         */
        private void trackCardClick(Context context, String source, String key, int position, String tag, String previewHint, String targetName) {
            if (!"card".equals(source)) {
                return;
            }
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("n", key);
            extras.put("i", String.valueOf(position));
            if ("home".equals(location)) {
                extras.put("tag", tag);
            }
            if ("home".equals(location) || "theme_online".equals(location)) {
                extras.put("target_name", targetName);
            }
            if (!TextUtils.isEmpty(previewHint)) {
                extras.put("preview_hint", previewHint);
            }
            TraceLogger.trackEvent(context, location, "click", "item", extras);
        }

        /**
         * Shared handling for clicks that carry a source, from cards and slides. It resolves the
         * item's URI, clears a pending preview hint, builds an intent for the target, launches it,
         * and logs one event whose action is the source string. It returns without logging if the
         * URI, its scheme or its "app" path segments are missing.
         */
        private void openItem(final LayoutItemAdapter adapter, Context context, LayoutItemEntry entry, Item item, String source, int position) {
            Uri uri = item.uri();
            if (uri == null) return;
            String scheme = uri.getScheme();

            if (TextUtils.isEmpty(scheme)) return;
            Intent intent = null;
            String targetType = null;
            String buttonTag = null;
            boolean isDirectDownload = false;

            String previewHint = null;
            // The hint is used only if the entry has both a hint and a hint position, which serves
            // as the preference key; otherwise previewHint stays null and nothing is reset or
            // reported.
            if (entry != null && !TextUtils.isEmpty(entry.getPreviewHintPosition()) && !TextUtils.isEmpty(entry.getPreviewHint())) {
                previewHint = entry.getPreviewHint();
            }

            // A hint other than "0" is shown once. The entry is set to "0", the current time is
            // stored under its hint-position key, and the row is rebound so the hint disappears.
            // previewHint keeps the old value for the events below.
            if (!TextUtils.isEmpty(previewHint) && !("0").equals(previewHint)) {
                entry.setPreviewHint("0");
                PrefUtils.putLong(AppContext.getContext(), entry.getPreviewHintPosition(), System.currentTimeMillis());
                adapter.notifyItemChanged(position);
            }

            if (scheme.equals("app")) {
                List<String> paths = uri.getPathSegments();
                if (paths.size() == 0) return;

                if (paths.get(0).equalsIgnoreCase("categories")) {
                    buttonTag = "buttonTag";
                    targetType = "theme_category";
                    // Type 18 entries use the typed intent, which also carries the entry type; all
                    // others use the plain one. Both get their tag from getTagName, so for example
                    // a type 3 entry on "tab_category" passes "category_tag".
                    intent = entry.getType() == 18 ?
                            CategoryThemesActivity.newTypedIntent(context, item.key, item.name, entry.getType(), getTagName(entry.getType()))
                            : CategoryThemesActivity.newIntent(context, item.key, item.name, getTagName(entry.getType()));
                } else if (paths.get(0).equalsIgnoreCase("themes")) {
                    targetType = "theme";
                    // Direct download needs the FeatureFlags switch and the remote value
                    // "download_theme_directly" set to "1" (default "0"). In that mode no detail
                    // screen opens, no card click event is sent, and the download starts only if
                    // the item has a download URL.
                    if (FeatureFlags.directDownloadEnabled && "1".equals(RemoteConfig.getInstance().getString("download_theme_directly", "0"))) {
                        if (!TextUtils.isEmpty(item.downloadUrl)) {
                            AppStoreUtils.startDownload(context, item.downloadUrl, AdTrackingTags.directDownloadTag);
                            isDirectDownload = true;
                        }
                    } else {
                        trackCardClick(context, source, item.key, position, paths.get(0), previewHint, item.pkgName);
                        // Items from local-data entries skip the detail screen and open their
                        // download URL directly, leaving intent null.
                        if (!entry.isLocalData()) {
                            intent = ThemeDetailActivity.createIntent(context, item, location, entry != null ? entry.getTitle() : null, position, source, previewHint);
                        } else {
                            AppStoreUtils.openDownloadUrl(context, item.downloadUrl);
                        }
                    }
                } else if (paths.get(0).equalsIgnoreCase("emojis")) {
                    targetType = "emoji";
                    trackCardClick(context, source, item.key, position, paths.get(0), previewHint, item.pkgName);
                    intent = EmojiDetailActivity.newIntent(context, item, location);
                } else if (Sound.isSupport()
                        && paths.get(0).equalsIgnoreCase("sounds")) {
                    targetType = "sound";
                    trackCardClick(context, source, item.key, position, paths.get(0), previewHint, item.pkgName);
                    intent = Sound.getInstance().newIntent(context, item, location);
                } else if (paths.get(0).equalsIgnoreCase("resource")
                        && paths.size() > 1 && paths.get(1).equalsIgnoreCase("sticker")) {
                    targetType = "sticker";
                    intent = StickerOnlineDetailActivity.createIntent(context, item, location);
                } else if (paths.get(0).equalsIgnoreCase("activity")) {
                    targetType = "activity";
                    // "activity" paths open the item's download URL inside WebPageActivity, after
                    // DeviceUtils.appendParam adds "emojiPro" to it.
                    intent = WebPageActivity.newIntent(context,
                            DeviceUtils.appendParam(item.downloadUrl, "emojiPro"),
                            item.name, "banner");
                }
            } else {
                // For non-"app" schemes a pending setup step shows its dialog and returns without
                // logging. Otherwise candidates go through AppStoreUtils.createIntent in order:
                // the item url, then the download URL, then the package name, with a plain
                // ACTION_VIEW of the URI as the last fallback.
                if (InputMethodSetupManager.getInstance().checkSecondStepPending(context)) {
                    InputMethodSetupManager.getInstance().showSecondStepDialog(context);
                    return;
                }
                targetType = "web";
                intent = AppStoreUtils.createIntent(item.url);
                if (intent == null && !TextUtils.isEmpty(item.downloadUrl)) {
                    intent = AppStoreUtils.createIntent(item.downloadUrl);
                }
                if (intent == null && !TextUtils.isEmpty(item.pkgName)) {
                    intent = AppStoreUtils.createIntent(item.pkgName);
                }
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    intent.setAction(null);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.logError(e);
                    }
                }
            }
            // isDirectDownload is sent as "true" or "false", and preview_hint only on home and
            // theme_online. The event action is the source, for example "slider" for slides.
            EventTracker.EventExtras extras = EventTracker.newExtra()
                    .put("n", item.name);
            if (!TextUtils.isEmpty(targetType)) {
                extras.put("c", targetType);
            }
            if (entry != null && !TextUtils.isEmpty(entry.getTitle())) {
                extras.put("s", entry.getTitle());
            }
            if (!TextUtils.isEmpty(buttonTag)) {
                extras.put("tag", buttonTag);
            }
            extras.put("i", String.valueOf(position));
            extras.put("isDirectDownload", String.valueOf(isDirectDownload));
            if (("home".equals(location) || "theme_online".equals(location)) && !TextUtils.isEmpty(previewHint)) {
                extras.put("preview_hint", previewHint);
            }
            TraceLogger.logEvent(context, location, source, "item", extras);
        }

        /**
         * Handles taps from single-theme and linear holders, which carry no source. Unlike
         * openItem, it routes "app" URIs only when they have at least two path segments, calls
         * Sound without the isSupport check, and has no "activity" or direct-download route. It
         * also logs when the item has no URI. The event action is "download" when the item has a
         * package name and "card" otherwise.
         */
        @Override
        public void onItemClick(LayoutItemAdapter adapter, View view,
                                LayoutItemEntry entry, Item item, int pos) {
            Context context = view.getContext();
            Uri uri = item.uri();
            String previewHint = null;
            if (entry != null && !TextUtils.isEmpty(entry.getPreviewHintPosition())
                    && !TextUtils.isEmpty(entry.getPreviewHint())) {
                previewHint = entry.getPreviewHint();
            }

            Intent intent = null;
            String targetType = null;
            if (uri != null) {
                String scheme = uri.getScheme();
                if (TextUtils.isEmpty(scheme)) {
                    return;
                }
                if (scheme.equals("app")) {
                    List<String> paths = uri.getPathSegments();
                    if (paths.size() > 1) {
                        if (paths.get(0).equalsIgnoreCase("categories")) {
                            targetType = "theme_category";
                            intent = entry.getType() == 18 ?
                                    CategoryThemesActivity.newTypedIntent(context, item.key, item.name, entry.getType(), getTagName(entry.getType()))
                                    : CategoryThemesActivity.newIntent(context, item.key, item.name, getTagName(entry.getType()));
                        } else if (paths.get(0).equalsIgnoreCase("themes")) {
                            targetType = "theme";
                            // The detail screen gets an empty source string here, where openItem
                            // passes the click source.
                            intent = ThemeDetailActivity.createIntent(context, item, location, entry != null ? entry.getTitle() : null, pos, "", previewHint);
                        } else if (paths.get(0).equalsIgnoreCase("emojis")) {
                            targetType = "emoji";
                            intent = EmojiDetailActivity.newIntent(context, item, location);
                        } else if (paths.get(0).equalsIgnoreCase("sounds")) {
                            targetType = "sound";
                            intent = Sound.getInstance().newIntent(context, item, location);
                        } else if (paths.get(0).equalsIgnoreCase("resource")
                                && paths.get(1) != null && paths.get(1).equalsIgnoreCase("sticker")) {
                            targetType = "sticker";
                            intent = StickerOnlineDetailActivity.createIntent(context, item, location);
                        }
                    }
                } else {
                    if (InputMethodSetupManager.getInstance().checkSecondStepPending(view.getContext())) {
                        InputMethodSetupManager.getInstance().showSecondStepDialog(view.getContext());
                        return;
                    }
                    targetType = "web";
                    intent = AppStoreUtils.createIntent(item.url);
                    if (intent == null && !TextUtils.isEmpty(item.downloadUrl)) {
                        intent = AppStoreUtils.createIntent(item.downloadUrl);
                    }
                    if (intent == null && !TextUtils.isEmpty(item.pkgName)) {
                        intent = AppStoreUtils.createIntent(item.pkgName);
                    }
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                }
            }
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    intent.setAction(null);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.logError(e);
                    }
                }
            }
            // "c" falls back to "Unknown" when no route matched, for example an "app" URI with a
            // single segment or an item with no URI.
            EventTracker.EventExtras extras = EventTracker.newExtra()
                    .put("n", item.name).put("c",
                            TextUtils.isEmpty(targetType) ? "Unknown" : targetType);
            String event = TextUtils.isEmpty(item.pkgName)
                    ? "card" : "download";
            if (entry != null && !TextUtils.isEmpty(entry.getTitle())) {
                extras.put("s", entry.getTitle());
            }
            extras.put("i", String.valueOf(pos));

            // This is the same one-time hint reset as in openItem, but it runs after the launch;
            // previewHint still holds the old value for the event.
            if (!TextUtils.isEmpty(previewHint) && !("0").equals(previewHint)) {
                entry.setPreviewHint("0");
                PrefUtils.putLong(AppContext.getContext(), entry.getPreviewHintPosition(), System.currentTimeMillis());
                adapter.notifyItemChanged(pos);
            }
            if (("home".equals(location) || "theme_online".equals(location)) && !TextUtils.isEmpty(previewHint)) {
                extras.put("preview_hint", previewHint);
            }
            TraceLogger.logEvent(view.getContext(),
                    location, event, "item", extras);
        }

        /**
         * For type 18 entries it first logs a tab_change event with a click index, then hands
         * everything to openItem. For example, if the first entry holds 4 items and pos is 2,
         * category_click_x is 4 + 2 - 1 = 5; if that entry's item list is null, it is 2 - 1 = 1.
         */
        @Override
        public void onItemClickWithSource(LayoutItemAdapter adapter, final View view,
                                          LayoutItemEntry entry, Item item, String source, final int pos) {
            if (entry.getType() == 18) {
                // position counted across the items of the first entry and this list
                int clickX = (adapter.getItems() != null && adapter.getItems().get(0) != null
                        && adapter.getItems().get(0).getItems() != null) ? adapter.getItems().get(0).getItems().size() + pos - 1 : pos - 1;
                EventTracker.EventExtras extras = EventTracker.newExtra()
                        .put("category_click_x", clickX + "");
                extras.put("n", item.name + "");
                TraceLogger.logEvent(view.getContext(),
                        "tab_category",
                        "tab_change",
                        "category",
                        extras);
            }
            openItem(adapter, view.getContext(), entry, item, source, pos);
        }

        /**
         * Slides go through onItemClickWithSource with the source "slider"; the slide's view
         * supplies the context.
         */
        @Override
        public void onSliderItemClick(LayoutItemAdapter adapter, com.daimajia.slider.library.SliderTypes.BaseSliderView slider,
                                      LayoutItemEntry entry, Item item, int pos) {
            onItemClickWithSource(adapter, slider.getView(),
                    entry, item, "slider", pos);
        }
    }

    /**
     * Starts with empty entry and slider lists; entries arrive later through replaceItems or
     * appendItems.
     */
    public LayoutItemAdapter(Context context, String source, String location) {
        super(context);
        this.source = source;
        this.items = new ArrayList<>();
        this.sliders = new ArrayList<>();
        this.location = location;
    }

    @Override
    protected String getAdUnitId() {
        return null;
    }

    /**
     * The constructor's source string doubles as the placement key the base ad adapter asks for.
     */
    @Override
    protected String getPlacementKey() {
        return this.source;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The entry's type is used directly as the view type, so onCreateViewHolder's switch must
     * cover every type the data can contain.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Types 8, 9 and 11 are created by BaseAdAdapter, type 12 by AdThemeHolder.inflate2, and
        // any unlisted type returns null.
        switch (viewType) {
            case 1:
                return SliderHolder.create(inflater, parent, viewType);
            case 2:
                return TitleHolder.create(inflater, parent, viewType);
            case 3:
                return SingleThemeHolder.create(inflater, parent, viewType);
            case 4: {
                SingleThemeHolder wideHolder = SingleThemeHolder.create(inflater, parent, viewType);
                // Wide cards (type 4) get a ratio of 2.048 and category cards (type 18) one of
                // 1.7; both use the same SingleThemeHolder.
                wideHolder.setRatio(2.048F);
                return wideHolder;
            }
            case 5:
                return LinearItemHolder.create(inflater, parent, viewType);
            case 6:
                return BannerHolder.create(inflater, parent, viewType);
            case 7:
                return ListHolder.create(inflater, parent, viewType);
            case 8:
            case 9:
            case 11:
                return super.onCreateViewHolder(inflater, parent, viewType);
            case 10:
                return DoubleThemeHolder.create(inflater, parent, viewType);
            case 12:
                return AdThemeHolder.inflate2(inflater, parent);
            case 17:
                return ColorListHolder.create(inflater, parent, viewType);
            case 18: {
                SingleThemeHolder categoryHolder = SingleThemeHolder.create(inflater, parent, viewType);
                categoryHolder.setRatio(1.7F);
                return categoryHolder;
            }
            default:
                return null;
        }
    }

    /**
     * Each branch below is a separate instanceof check, so a holder matching more than one gets
     * all of them. The listeners capture pos at bind time, so the OnItemClickListener receives the
     * bound position, not one looked up at click time. Null holders and positions past the list
     * end are ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int rawPos) {
        if (vh == null || rawPos >= items.size()) {
            return;
        }
        int pos = rawPos;
        final LayoutItemEntry entry = items.get(pos);
        // An AdViewHolder only gets ad binding. An AdThemeHolder gets the entry data first, then
        // the ad card, then a refresh.
        if (vh instanceof AdViewHolder) {
            bindAdItem((AdViewHolder) vh, location, pos);
        } else if (vh instanceof AdThemeHolder) {
            AdThemeHolder holder = (AdThemeHolder) vh;
            holder.setItemData(entry, source, pos);
            bindAdCard(holder, location, pos);
            holder.refresh();
        }

        if (vh instanceof BaseEntryHolder) {
            BaseEntryHolder holder = (BaseEntryHolder) vh;
            holder.bind(entry);
            holder.setListener(new BaseEntryHolder.ClickListener() {
                @Override
                public void onEntryClick(View view, LayoutItemEntry entry) {
                    if (listener != null) {
                        listener.onMoreClick(LayoutItemAdapter.this, view, entry, pos);
                    }
                }

                @Override
                public void onItemClick(View itemView, LayoutItemEntry entry, Item item, String source) {
                    if (listener != null) {
                        listener.onItemClickWithSource(LayoutItemAdapter.this, itemView, entry, item, source, pos);
                    }
                }
            });
        }

        // Registers the slider layout so pauseSliders and startSliders can reach it, and starts
        // auto-cycling as soon as it is bound.
        boolean isSlider = vh instanceof SliderHolder;
        if (isSlider) {
            SliderHolder holder = (SliderHolder) vh;
            sliders.add(new WeakReference<SliderLayout>(holder.sliderLayout));
            holder.startSlider();
        }

        if (isSlider) {
            SliderHolder holder = (SliderHolder) vh;
            holder.setListener(new SliderHolder.SlideClickListener() {
                @Override
                public void onSlideClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider, LayoutItemEntry entry, Item item, int clickPos) {
                    if (listener != null) {
                        listener.onSliderItemClick(LayoutItemAdapter.this, slider, entry, item, clickPos);
                    }
                }
            });
        }

        // Records impressions on bind. On theme_online, each single-theme card records its first
        // item's key with code 1. On home, the code depends on the URI's first segment: 5 for
        // themes, 6 for emojis, 7 for sounds, and other paths record nothing. The entry's item
        // list must be non-empty.
        if (vh instanceof SingleThemeHolder) {
            if (entry != null) {
                Item item = entry.getItems().get(0);
                if (item != null) {
                    if ("theme_online".equals(source)) {
                        EmojiTracker.record(item.key, 1);
                    } else if ("home".equals(source)) {
                        Uri uri = item.uri();
                        if (uri != null) {
                            List<String> paths = uri.getPathSegments();
                            if (paths != null && !paths.isEmpty()) {
                                if (paths.get(0).equalsIgnoreCase("themes")) {
                                    EmojiTracker.record(item.key, 5);
                                } else if (paths.get(0).equalsIgnoreCase("emojis")) {
                                    EmojiTracker.record(item.key, 6);
                                } else if (paths.get(0).equalsIgnoreCase("sounds")) {
                                    EmojiTracker.record(item.key, 7);
                                }
                            }
                        }

                    }
                }
            }

            ((SingleThemeHolder) vh).setListener(new SingleThemeHolder.ActionListener() {
                @Override
                public void onAction(View v, Item item) {
                    if (listener != null) {
                        listener.onItemClick(LayoutItemAdapter.this, v, entry, item, pos);
                    }
                }
            });
        }

        // Linear holders report clicks the same way, through onItemClick with the captured entry
        // and bound position.
        if (vh instanceof LinearItemHolder) {
            ((LinearItemHolder) vh).setListener(new LinearItemHolder.ActionListener() {
                @Override
                public void onAction(View v, Item item) {
                    if (listener != null) {
                        listener.onItemClick(LayoutItemAdapter.this, v, entry, item, pos);
                    }
                }
            });
        }
    }

    /**
     * True only for entry types 3, 9 and 11; like the list's get, it throws for an out-of-range
     * position.
     */
    public boolean isWideType(int position) {
        int type = items.get(position).getType();
        return type == 3
                || type == 9
                || type == 11;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the list, then copies every entry of t into it under the lock, so later changes to t
     * are not seen; notifyDataSetChanged then rebinds every row.
     */
    public void replaceItems(List<LayoutItemEntry> t) {
        synchronized (lock) {
            items.clear();
            items.addAll(t);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a copy of t's entries and refreshes the whole list rather than only the inserted
     * range.
     */
    public void appendItems(List<LayoutItemEntry> t) {
        synchronized (lock) {
            items.addAll(t);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy; a caller that modifies it must send the matching notify
     * call itself.
     */
    public List<LayoutItemEntry> getItems() {
        return items;
    }

    /**
     * Walks backwards so that removing a cleared reference does not shift indexes still to be
     * visited; live layouts stop auto-cycling.
     */
    public void pauseSliders() {
        if (sliders != null) {
            for (int i = sliders.size() - 1; i >= 0; i--) {
                WeakReference<SliderLayout> ref = sliders.get(i);
                if (ref != null) {
                    if (ref.get() == null) {
                        sliders.remove(i);
                    } else {
                        ref.get().stopAutoCycle();
                    }
                }
            }
        }
    }

    /**
     * Restarts auto-cycling on each layout still reachable; cleared references are skipped here
     * but not removed.
     */
    public void startSliders() {
        if (sliders != null) {
            for (WeakReference<SliderLayout> ref : sliders) {
                if (ref != null && ref.get() != null) {
                    ref.get().startAutoCycle();
                }
            }
        }
    }

    /**
     * Records a package impression each time a single-theme card is attached: code 1 on
     * theme_online, and code 5 on home only for "themes" URIs. The adapter position is checked
     * against the list first, since a holder being removed reports -1.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder vh) {
        super.onViewAttachedToWindow(vh);
        if (vh == null || vh.getAdapterPosition() < 0 || vh.getAdapterPosition() >= items.size()) {
            return;
        }
        if (vh instanceof SingleThemeHolder) {
            LayoutItemEntry entry = items.get(vh.getAdapterPosition());
            if (entry != null) {
                Item item = entry.getItems().get(0);
                if (item != null) {
                    if ("theme_online".equals(source)) {
                        PackageTracker.record(item.pkgName, 1);
                    } else if ("home".equals(source)) {
                        Uri uri = item.uri();
                        if (uri == null) {
                            return;
                        }
                        List<String> paths = uri.getPathSegments();
                        if (paths == null || paths.isEmpty()) {
                            return;
                        }
                        if (paths.get(0).equalsIgnoreCase("themes")) {
                            PackageTracker.record(item.pkgName, 5);
                        }
                    }
                }
            }
        }
    }

    /**
     * For slider holders it removes one registration, the first found scanning from the end that
     * is either cleared or points at this holder's layout, then resets the slider so it can be
     * bound again.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder vh) {
        super.onViewRecycled(vh);
        if (vh instanceof SliderHolder) {
            for (int i = sliders.size() - 1; i >= 0; i--) {
                WeakReference<SliderLayout> ref = sliders.get(i);
                if (ref != null) {
                    SliderLayout layout = ref.get();
                    if (layout == null || layout.equals(((SliderHolder) vh)
                            .sliderLayout)) {
                        sliders.remove(i);
                        break;
                    }
                }
            }
            ((SliderHolder) vh).resetSlider();
        }
        super.onViewRecycled(vh);
    }
}
