/*
 * Feeds a RecyclerView grid with a full-width header row at position 0 and theme cards after it.
 * Once enableVip turns VIP mode on, it also inserts one full-width ad row among the themes at
 * vipPosition. Themes arrive through addThemes, and each add or enable recomputes vipPosition;
 * getItemCount, getItemViewType and getThemeAt all derive their mapping from that value and the
 * themes list. The header's VipViewHolder is reached later through a weak reference, and
 * hideVipUnlock or showVipFlash calls made before it is bound are stored as pending flags and
 * replayed on bind. Card taps go to a ThemeActionListener, and ThemeClickListener is a ready-made
 * one that opens the store or a detail screen and logs the tap.
 */
package com.bralerix.ui.adapter;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.config.BuildFlags;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.adconfig.AdTrackingTags;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.model.app.Theme;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.ui.adapter.holder.ThemeHolder;
import com.bralerix.ui.theme.ThemeVipManager;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util.RtlUtils;
import com.bralerix.util2.ViewAnimUtils;
import com.bralerix.vip.Vip2Activity;
import com.bralerix.widget.FlashButton;
import com.bralerix.widget.SingleThemeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThemeListAdapter extends BaseAdAdapter {

    /**
     * Guards only the append-and-recompute in addThemes.
     */
    private final Object lock = new Object();
    private int spanCount;
    /**
     * Adapter position of the full-width ad row; 0 means no such row, since getItemViewType never
     * returns the ad type at position 0.
     */
    private int vipPosition = 0;
    private boolean vipEnabled = false;
    private List<Theme> themes = new ArrayList();
    private String source;
    private String tag;
    private ThemeActionListener clickListener;
    /**
     * Weak so the adapter does not keep a recycled header view alive; it stays null until the
     * header is first bound, and that null is what decides between acting now and setting a
     * pending flag.
     */
    private WeakReference<VipViewHolder> vipHolderRef;
    /**
     * Read once from remote config in the constructor: only the value "1" (default "0") lets the
     * header's unlock controls call vipUnlockListener instead of opening the VIP page.
     */
    private boolean unlockAllEnabled;
    private VipUnlockListener vipUnlockListener;
    /**
     * Set to the bound position of the last card tapped or whose action was pressed, just before
     * the listener is called.
     */
    private int clickedPosition = RecyclerView.NO_POSITION;

    public ThemeListAdapter(Context context, int spanCount, String tag) {
        super(context);
        this.spanCount = spanCount;
        this.tag = tag;

        ThemeVipManager.getInstance().loadVipList();
        unlockAllEnabled = "1".equals(RemoteConfig.getInstance().getString("theme_detail_unlock_all_gp", "0"));
    }

    /**
     * Gives the header (type 2) and the ad row (type 1) the full row width and each theme card one
     * cell, so with spanCount 3 a card row holds three themes; attach it to a GridLayoutManager
     * that uses the same spanCount.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (getItemViewType(position) == 1 || getItemViewType(position) == 2) {
                    return spanCount;
                }
                return 1;
            }
        };
    }

    /**
     * Puts the ad row after two grid rows' worth of positions, clamped to the list size: with
     * spanCount 3 and 10 themes vipPosition is 6, and with 4 themes it becomes 4, so the ad
     * follows the last theme; with VIP off it is reset to 0.
     */
    private void updateVipPosition() {
        if (!vipEnabled) {
            vipPosition = 0;
            return;
        }
        vipPosition = 2 * spanCount;
        if (vipPosition > themes.size()) {
            vipPosition = themes.size();
        }
    }

    @Override
    public int getItemCount() {
        // Worked count: 10 themes with VIP on give 10 + 1 ad row + 1 header = 12; with VIP off or
        // no themes only the header is added, so an empty list still shows one row.
        int count = themes.size();
        if (count > 0 && vipEnabled) {
            count++;
        }

        return count + 1;
    }

    /**
     * View types come from getItemViewType: 0 is a theme card, 1 the ad row built by the base
     * adapter, 2 the header inflated from the VIP title layout; any other type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        /** single theme view */
        if (viewType == 0) {
            return ThemeHolder.inflate(inflater, parent, viewType);
        }
        if (viewType == 1) {
            return super.onCreateViewHolder(inflater, parent, viewType);
        }
        if (viewType == 2) {
            return new VipViewHolder(inflater.inflate(R.layout.theme_vip_title_item, parent, false));
        }
        return null;
    }

    // Position 0 is the header row; the row at vipPosition holds no theme either.
    public Theme getThemeAt(int position) {
        // Subtracts one for the header before vipPosition and two after it: with vipPosition 6,
        // position 5 maps to themes[4] and position 7 to themes[5]; only card positions may be
        // passed, since position 0 or vipPosition do not map to a theme.
        if (vipEnabled) {
            if (position < vipPosition) {
                return themes.get(position - 1);
            }
            return themes.get(position - 2);
        }

        return themes.get(position - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        if (baseHolder instanceof ThemeHolder) {
            final Theme theme = getThemeAt(position);
            final ThemeHolder holder = (ThemeHolder) baseHolder;
            holder.bindTheme(theme);
            holder.themeView.reset();
            // The theme and position are captured at bind time, so these handlers report the
            // position the card had when it was last bound.
            holder.themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickedPosition = position;
                        clickListener.onThemeClick(v, theme, position);
                    }
                }
            });
            // The preview hint image is swapped for a mirrored drawable in right-to-left layouts.
            if (RtlUtils.isRtl(holder.themeView.getContext())) {
                holder.themeView.setPreviewHintImageRes(R.drawable.ic_vip_theme_slice_rtl);
            } else {
                holder.themeView.setPreviewHintImageRes(R.drawable.ic_vip_theme_slice);
            }
            // The action button reports a download instead of a click, but both paths record
            // clickedPosition and do nothing while no listener is set.
            holder.themeView.setOnActionClickListener(new SingleThemeView.ActionClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickedPosition = position;
                        clickListener.onThemeDownload(v, theme, position);
                    }
                }
            });
        } else if (baseHolder instanceof AdViewHolder) {
            AdViewHolder adHolder = (AdViewHolder) baseHolder;
            // Ad binding is delegated to the base adapter with the source last passed to
            // enableVip, which is null if VIP was never enabled.
            bindAdItem(adHolder, source, position);
        } else if (baseHolder instanceof VipViewHolder) {
            VipViewHolder vipHolder = (VipViewHolder) baseHolder;
            vipHolder.bind();
            // Each bind replaces the reference, so later hide or flash calls reach the most
            // recently bound header.
            vipHolderRef = new WeakReference<>(vipHolder);
            // An animated hide takes precedence; if both flags were set, pendingHide stays set
            // until a later bind. A pending flash from showVipFlash, stored in pendingHide, starts
            // the flash directly.
            if (pendingAnimatedHide) {
                pendingAnimatedHide = false;
                vipHolder.hideUnlockAnimated();
            } else if (pendingHide) {
                pendingHide = false;
                vipHolder.startFlashAnimation();
            }
        }
    }

    public void setClickListener(ThemeActionListener listener) {
        clickListener = listener;
    }

    public void setVipUnlockListener(VipUnlockListener vipUnlockListener) {
        this.vipUnlockListener = vipUnlockListener;
    }

    /**
     * Takes effect only when AdManager reports that ads should not be shown and the app feed ad is
     * not blocked; passing false never turns VIP off, so once on it stays on for this adapter.
     */
    public void enableVip(String source, boolean enable) {
        if (!AdManager.getInstance().shouldShowAds() && !AdManager.isBlockAppFeedAd()) {
            if (enable) {
                this.source = source;
                vipEnabled = true;
                // vipPosition is recomputed here and in addThemes.
                updateVipPosition();
                enableAds();
                // Full refresh because the ad row and every later theme position shift at once.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null collection is ignored; duplicates are appended as they are, since the list is never
     * deduplicated.
     */
    public void addThemes(Collection<Theme> c) {
        if (c == null) {
            return;
        }
        synchronized (lock) {
            themes.addAll(c);
            // Must follow addAll: a vipPosition clamped to the old, shorter list would otherwise
            // leave the ad row too early.
            updateVipPosition();
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the tag given to the constructor as the placement key, falling back to "more_themes"
     * when it is null or empty.
     */
    @Override
    protected String getPlacementKey() {
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        return "more_themes";
    }

    /**
     * Returns the same ad unit identifier whatever the tag.
     */
    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * If the header was bound but its holder has since been collected, the call is dropped without
     * setting the pending flag; only a never-bound header gets the deferred animated hide.
     */
    public void hideVipUnlock() {
        if (vipHolderRef != null) {
            VipViewHolder holder = vipHolderRef.get();
            if (holder != null) {
                holder.hideUnlockAnimated();
            }
        } else {
            pendingAnimatedHide = true;
        }
    }

    /**
     * Consumed and cleared by the next header bind.
     */
    private boolean pendingAnimatedHide = false;

    @Override
    public int getItemViewType(int position) {
        // The position > 0 test keeps the header at position 0 even when vipPosition is 0, as with
        // VIP enabled and an empty list; the ad type is returned only while VIP is on.
        if (vipEnabled && position > 0 && position == vipPosition) {
            return 1;
        }
        if (position == 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Set by showVipFlash; it makes the next header bind start the flash.
     */
    private boolean pendingHide = false;

    /**
     * Same deferral rules as hideVipUnlock: flashes at once when a bound holder is still
     * reachable, and defers only if no header was ever bound.
     */
    public void showVipFlash() {
        if (vipHolderRef != null) {
            VipViewHolder holder = vipHolderRef.get();
            if (holder != null) {
                holder.startFlashAnimation();
            }
        } else {
            pendingHide = true;
        }
    }

    /**
     * Header row holding an unlock area and a flashing unlock button; its view fields are set in
     * bind, so hideUnlockAnimated and startFlashAnimation do nothing before the first bind.
     */
    public class VipViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout unlockLayout;
        private FlashButton unlockButton;

        public VipViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views are looked up and listeners set again on every bind, because the holder may be
         * rebound after recycling.
         */
        public void bind() {
            unlockLayout = (RelativeLayout) itemView.findViewById(R.id.vip_unlock);
            unlockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the unlock area and the button share this rule: the listener is used
                    // only when the remote flag is on and a listener was set; otherwise the VIP
                    // page opens.
                    if (unlockAllEnabled && vipUnlockListener != null) {
                        vipUnlockListener.onUnlockClick();
                    } else {
                        openVipPage();
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the header's height once the purchase check has
            // passed; hideUnlockAnimated and startFlashAnimation then treat the area as already
            // hidden.
            if (AdManager.getInstance().isPurchaseCheckPassed()) {
                unlockLayout.setVisibility(View.INVISIBLE);
            } else {
                unlockLayout.setVisibility(View.VISIBLE);
            }

            unlockButton = (FlashButton) itemView.findViewById(R.id.fb_unlock_all);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (unlockAllEnabled && vipUnlockListener != null) {
                        vipUnlockListener.onUnlockClick();
                    } else {
                        openVipPage();
                    }
                }
            });
        }

        /**
         * Opens the VIP screen with the square intent and then logs the same
         * "theme_vip_unlock_all" click to both trackers, the analytics one with an extras bundle
         * that has no keys put into it.
         */
        private void openVipPage() {
            itemView.getContext().startActivity(Vip2Activity.createSquareIntent(itemView.getContext(), 2, "Page_Vip_Theme"));
            EventTracker.EventExtras extras = EventTracker.newExtra();
            TraceLogger.logEvent(AppContext.getInstance(), "theme_vip_unlock_all", "vip", "click");
            AnalyticsManager.getInstance().logEventWithFlags("theme_vip_unlock_all", extras.getBundle(), 2);
        }

        /**
         * Before the fade starts, the button's flash is reset; once the fade ends,
         * startFlashAnimation runs, which restarts the flash only if the unlock area is still
         * visible at that moment.
         */
        void hideUnlockAnimated() {
            if (unlockLayout != null) {
                // An area that is already hidden only has its pending animations cleared, so
                // repeated hide calls do not fade it again.
                if (unlockLayout.getVisibility() != View.VISIBLE) {
                    unlockLayout.clearAnimation();
                    unlockButton.clearAnimation();
                    return;
                }
                ViewAnimUtils.fadeOut(unlockLayout, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (unlockButton != null) {
                            unlockButton.resetFlash();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startFlashAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        }

        /**
         * Runs only after bind has set the button; an invisible unlock area cancels animations
         * instead of flashing.
         */
        void startFlashAnimation() {
            if (unlockButton != null) {
                if (unlockLayout.getVisibility() != View.VISIBLE) {
                    unlockLayout.clearAnimation();
                    unlockButton.clearAnimation();
                    return;
                }
                unlockButton.resetFlash();
                unlockButton.setRepeatCount(-1);
                unlockButton.startFlash();
            }
        }
    }

    /**
     * Called when an unlock control is tapped while the remote unlock-all flag is on.
     */
    public interface VipUnlockListener {
        public void onUnlockClick();
    }

    /**
     * Receives card taps (onThemeClick) and action-button taps (onThemeDownload), each with the
     * theme and its adapter position at bind time.
     */
    public interface ThemeActionListener {
        void onThemeClick(View view, Theme theme, int position);

        void onThemeDownload(View view, Theme theme, int position);
    }

    /**
     * Opens either the store page for a theme's download_url or the theme detail screen, and logs
     * each tap. The context is weakly held so a finished screen can be collected, and taps after
     * that are ignored without logging.
     */
    public static class ThemeClickListener implements ThemeActionListener {

        private String source;
        private String tag;
        private String entry;
        private int themeType;
        private WeakReference<Context> contextRef;

        public ThemeClickListener(Context context, String source, String tag, String entry, int themeType) {
            this.contextRef = new WeakReference<>(context);
            this.source = source;
            this.themeType = themeType;
            this.tag = tag;
            this.entry = entry;
        }

        @Override
        public void onThemeClick(View view, Theme theme, int position) {
            boolean isDirect = false;
            if (contextRef.get() != null) {
                Context context = contextRef.get();
                // Direct store opening needs both the build flag and the remote value "1"; when it
                // is on but download_url is empty, nothing opens and isDirect stays false, though
                // the tap is still logged.
                if (BuildFlags.DIRECT_DOWNLOAD_ENABLED && "1".equals(RemoteConfig.getInstance().getString("download_theme_directly", "0"))) {
                    if (!TextUtils.isEmpty(theme.download_url)) {
                        // Theme types 17 and 18 are tagged with the store category tag, and all
                        // others with direct1Tag.
                        if (themeType == 17 || themeType == 18) {
                            AppStoreUtils.openStore(context, theme.download_url, AdTrackingTags.storeCategoryTag);
                        } else {
                            AppStoreUtils.openStore(context, theme.download_url, AdTrackingTags.direct1Tag);
                        }
                        isDirect = true;
                    }
                } else {
                    // tag must be non-null here; the ad flag passed to the detail screen is false
                    // only for "menu_bar_theme", and the log below records the same value as
                    // ad_on.
                    context.startActivity(ThemeDetailActivity.createIntent(context, theme, tag, entry, position, !tag.equals("menu_bar_theme"), true));
                }
                TraceLogger.logEvent(context, "category", "card", "item", EventTracker.newExtra()
                        .put("n", theme.name)
                        .put("isDirectDownload", String.valueOf(isDirect))
                        .put("ad_on", String.valueOf(!tag.equals("menu_bar_theme")))
                        .put("s", source)
                        .put("tag", tag)
                        .put("p", String.valueOf(position)));
            }
        }

        @Override
        public void onThemeDownload(View view, Theme theme, int position) {
            if (contextRef.get() != null) {
                Context context = contextRef.get();
                // Types 17 and 18 first log a category download event, using the tapped view's
                // context rather than the held one.
                if (themeType == 17 || themeType == 18) {
                    EventTracker.EventExtras eventExtras = EventTracker.newExtra().put("category_detail_download", "1");
                    TraceLogger.logEvent(view.getContext(), "tab_category", "tab_change", "category", eventExtras);
                }
                // Same choice as onThemeClick, except nothing is recorded about whether the store
                // was opened directly.
                if (BuildFlags.DIRECT_DOWNLOAD_ENABLED && "1".equals(RemoteConfig.getInstance().getString("download_theme_directly", "0"))) {
                    if (!TextUtils.isEmpty(theme.download_url)) {
                        if (themeType == 17 || themeType == 18) {
                            AppStoreUtils.openStore(context, theme.download_url, AdTrackingTags.storeCategoryTag);
                        } else {
                            AppStoreUtils.openStore(context, theme.download_url, AdTrackingTags.direct1Tag);
                        }
                    }
                } else {
                    context.startActivity(ThemeDetailActivity.createIntent(context, theme, tag, entry, position, !tag.equals("menu_bar_theme"), true));
                }
                // Logged for every download tap that reaches here, whether or not a screen was
                // opened.
                TraceLogger.logEvent(context, "category", "download", "item", EventTracker.newExtra()
                        .put("n", theme.name)
                        .put("s", source)
                        .put("tag", tag)
                        .put("p", String.valueOf(position)));
            }
        }
    }
}
