/*
 * Builds an expandable theme list with up to four sections: remotely configured promotion tiles,
 * custom themes, downloaded themes (APK and online, each behind a feature flag) and built-in
 * themes. loadGroups fills the per-section lists from ThemeManager and records in groupTypes only
 * the sections that have items, so a group position maps to a section type through groupTypeAt,
 * and child counts, view types and binding go through that mapping. Tapping a theme row applies it
 * through ThemeManager and logs analytics. The row buttons edit custom themes or delete themes,
 * and some deletions then call refresh, which rebuilds the groups, redraws and expands all groups
 * again.
 */
package com.bralerix.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarino.flags.FeatureFlags;
import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.autochange.AutoChangeChecker;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.autochange.AutoChangeHandler;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.keyboardtheme.resource.ThemeResources;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.manager.VipTipManager;
import com.bralerix.manager.VipThemeDb;
import com.bralerix.themecreator.ThemeCreatorActivity;
import com.bralerix.ui.adapter.holder.ExpandableGroupHolder;
import com.bralerix.ui.adapter.holder.LocalThemeHolder;
import com.bralerix.ui.adapter.holder.PromoAdHolder;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.vip.Vip2Activity;
import com.bralerix.widget.LocalThemeView;
import com.bralerix.widget.SingleThemeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Group headers use ExpandableGroupHolder, and children use PromoAdHolder or LocalThemeHolder,
 * chosen by child view type.
 */
public class ThemeExpandableAdapter
        extends AbstractExpandableItemAdapter<ExpandableGroupHolder, AbstractExpandableItemViewHolder> {

    /**
     * onCreateChildViewHolder and onBindChildViewHolder compare against the literal 0 and treat
     * any other value as a theme row.
     */
    private static final int TYPE_HEADER_PROMOTION_ADS = 0;
    private static final int TYPE_CHILD_FOR_THEME = 1;

    /**
     * Used only as analytics values for the tapped section, indexed by section type; the visible
     * titles come from sectionTitleList instead.
     */
    private static final String[] sectionTitles = new String[]{
            "Super Keyboard", "custom", "downloaded", "installed"
    };
    /**
     * Section types stored in groupTypes; their values double as indexes into sectionTitles and
     * sectionTitleList, so their order must match those arrays.
     */
    private static final int SECTION_TITLE_PA = 0;
    private static final int SECTION_TITLE_CUSTOM = 1;
    private static final int SECTION_TITLE_DOWNLOAD = 2;
    private static final int SECTION_TITLE_INSTALLED = 3;

    private RecyclerViewExpandableItemManager expandableItemManager;
    /**
     * One section type per visible group, in display order; sections without items are left out,
     * so group positions shift when a section empties or fills.
     */
    private ArrayList<Integer> groupTypes = new ArrayList<>();

    /**
     * Promotion items parsed from remote config once in the constructor; loadGroups never reloads
     * them.
     */
    private List<PageItem> pageItems = new ArrayList<>();
    private List<CustomThemeResources> customThemes = new ArrayList<>();
    private List<InstalledApkTheme> downloadedApkThemes = new ArrayList<>();
    private List<BuiltinKeyboardTheme> installedThemes = new ArrayList<>();
    private List<ThemeResources> downloadedThemes = new ArrayList<>();

    private boolean editMode = false;
    /**
     * Set once any bound theme qualifies for the VIP tip and never cleared in this class; read
     * through hasExpiredVipShown.
     */
    private boolean hasExpiredVip = false;
    private OnThemeActionListener actionListener;
    /**
     * Display titles indexed by section type, so the caller's array needs at least four entries in
     * the SECTION_TITLE order.
     */
    private String[] sectionTitleList;

    public ThemeExpandableAdapter(String[] sectionTitles,
                                  RecyclerViewExpandableItemManager expandableItemManager) {
        this.expandableItemManager = expandableItemManager;
        setHasStableIds(true);
        this.sectionTitleList = sectionTitles;
        // loadGroups runs while pageItems is still the empty initial list, so no promotion group
        // is added here; it appears only after a later refresh() once the items below are loaded.
        loadGroups();

        PageItemLoader pageItemLoader = new PageItemLoader();
        pageItemLoader.loadPageItems();
        pageItems = pageItemLoader.getPageItems();
    }

    /**
     * Positions past the end fall back to 0, the promotion section type, instead of throwing.
     */
    private int groupTypeAt(int groupPosition) {
        if (groupPosition < groupTypes.size()) {
            return groupTypes.get(groupPosition);
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        return groupTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // With stable ids on, a group's id is its position, so an id follows the position rather
        // than the section when sections appear or disappear.
        return groupPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // All groups share one view type, and onCreateGroupViewHolder ignores it.
        return 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        List<?> list;
        switch (groupTypeAt(groupPosition)) {
            case SECTION_TITLE_PA:
                list = pageItems;
                break;
            case SECTION_TITLE_CUSTOM:
                list = customThemes;
                break;
            // The download section merges two lists, each counted only while its flag is on; for
            // example 3 APK themes and 2 online themes with both flags on give 5 children.
            case SECTION_TITLE_DOWNLOAD:
                int count = 0;
                if (FeatureFlags.APK_THEME_ENABLED) {
                    count += downloadedApkThemes.size();
                }
                if (FeatureFlags.ONLINE_THEME_ENABLED) {
                    count += downloadedThemes.size();
                }
                return count;
            case SECTION_TITLE_INSTALLED:
                list = installedThemes;
                break;
            default:
                return 0;
        }
        return list.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id; group 2, child 5 gives 2053, and ids stay distinct
        // while each group has fewer than 1024 children.
        return groupPosition * 1024 + childPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Only the promotion section (type 0, also the fallback of groupTypeAt) gets promotion
        // tiles; every other section gets theme rows.
        return (groupTypeAt(groupPosition) == 0) ? TYPE_HEADER_PROMOTION_ADS : TYPE_CHILD_FOR_THEME;
    }

    @Override
    public AbstractExpandableItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View rv = inflater.inflate(R.layout.theme_pa_child_item, parent, false);
            return new PromoAdHolder(rv);
        } else {
            View rv = inflater.inflate(R.layout.theme_local_lits_child_item, parent, false);
            return new LocalThemeHolder(rv);
        }
    }

    @Override
    public void onBindChildViewHolder(final AbstractExpandableItemViewHolder holder, final int groupPosition,
                                      final int childPosition, int childViewType) {
        if (childViewType == 0) {
            // Promotion rows index pageItems directly because the promotion section's child count
            // is pageItems.size().
            final ThemeExpandableAdapter.PageItem item = this.pageItems.get(childPosition);
            final PromoAdHolder paHolder = (PromoAdHolder) holder;
            Glide.with(paHolder.itemImage.getContext()).load(item.imageUrl)
                    .into(paHolder.itemImage);
            paHolder.itemImage.setOnClickListener(new LaunchClickListener(item.packageName));
            // The badge shows when the package has no launch intent, and a tap on such a tile
            // opens the store page instead of the app.
            boolean isBadgeVisible = getLaunchIntent(paHolder.itemImage.getContext(), item.packageName) == null;
            paHolder.adBadge.setVisibility(isBadgeVisible ? View.VISIBLE : View.GONE);
            return;
        }
        LocalThemeHolder themeHolder = (LocalThemeHolder) holder;
        BaseKeyboardTheme theme = null;
        switch (groupTypeAt(groupPosition)) {
            case SECTION_TITLE_CUSTOM:
                theme = this.customThemes.get(childPosition);
                break;
            case SECTION_TITLE_INSTALLED:
                theme = this.installedThemes.get(childPosition);
                break;
            case SECTION_TITLE_DOWNLOAD:
                // APK themes fill the first children and online themes follow; with 3 APK themes,
                // child 4 maps to downloadedThemes index 1. With the APK flag off, the position
                // indexes downloadedThemes unchanged.
                int finalPosition = childPosition;
                if (FeatureFlags.APK_THEME_ENABLED) {
                    if (childPosition < this.downloadedApkThemes.size()) {
                        theme = this.downloadedApkThemes.get(childPosition);
                    } else {
                        finalPosition -= this.downloadedApkThemes.size();
                    }
                }
                if (theme == null && FeatureFlags.ONLINE_THEME_ENABLED) {
                    theme = this.downloadedThemes.get(finalPosition);
                }
                break;
            default:
                break;
        }
        // Leaves the holder untouched when no list supplied a theme, as for a group type that
        // falls to default.
        if (theme == null) {
            return;
        }
        // Eligible themes start the holder's preview and mark that a VIP tip was shown; other
        // themes stop any preview left over from a recycled row.
        if (VipTipManager.isThemeEligibleForTip(theme)) {
            themeHolder.startPreview();
            if (!this.hasExpiredVip) {
                this.hasExpiredVip = true;
            }
        } else {
            themeHolder.stopPreview();
        }
        themeHolder.bindTheme(theme, this.editMode);
        // The action listener captures the child position within its group, which goes into the
        // edit and delete log events.
        themeHolder.themeView.setOnActionClickListener(new ThemeActionClickListener(theme, childPosition));
        themeHolder.setListener(new LocalThemeHolder.OnThemeClickListener() {

            @Override
            public void onThemeClick(LocalThemeView themeView,
                                     BaseKeyboardTheme theme) {
                // editMode is read at tap time, so taps are ignored as soon as edit mode is set
                // and only the action buttons respond.
                if (editMode) {
                    return;
                }
                if (theme == null) {
                    return;
                }
                // A theme eligible for the VIP tip is not applied; the tap opens the VIP screen
                // instead.
                if (VipTipManager.isThemeEligibleForTip(theme)) {
                    Context context = themeView.getContext();
                    context.startActivity(Vip2Activity.createSquareIntent(
                            context, 2,
                            "Page_Download_Management_VIP_Expired"));
                    return;
                }
                // Until the input method setup is done, a tap only shows the setup dialog and
                // applies nothing.
                if (InputMethodSetupManager.getInstance().isInputMethodSetupNeeded(themeView.getContext())) {
                    InputMethodSetupManager.getInstance().showThirdStepDialog(themeView.getContext());
                    return;
                }
                String logValue;
                // Kind 3 is the kind the edit and delete handlers cast to CustomThemeResources; it
                // is logged as a customized apply.
                if (theme.getKind() == 3) {
                    logValue = "customized_apply";
                } else {
                    logValue = "local_apply";
                }
                Application application = (Application) themeView.getContext().getApplicationContext();
                // Choosing a theme by hand turns auto-change off; if it was on,
                // AutoChangeHandler.apply() runs before it is switched off.
                if (AutoChangeChecker.isAutoChangeEnabled(application)) {
                    AutoChangeHandler.apply();
                }
                AutoChangeChecker.setAutoChangeEnabled(application, false);
                ThemeManager.getInstance().applyTheme(theme, false);
                // Rebinds every row, not only the tapped one, after the theme is applied.
                notifyDataSetChanged();
                // Key n carries the section's analytics name and key i the child position within
                // that section.
                EventTracker.EventExtras extras = new EventTracker.EventExtras()
                        .put("n", sectionTitles[groupTypeAt(groupPosition)])
                        .put("i", String.valueOf(childPosition));
                if (actionListener != null) {
                    actionListener.onThemeAction(ThemeExpandableAdapter.this, themeView, sectionTitles[groupTypeAt(groupPosition)], childPosition);
                }
                if (theme.getKind() != 3) {
                    extras.put("theme_order_type", String.valueOf(KeyboardSettings.getKeyPosTypeFromToken()));
                    // Read after applyTheme, so it reports ThemeManager's theme after this tap, or
                    // "null" when it has none.
                    extras.put("current_theme", ThemeManager.getInstance().getTheme() != null ? ThemeManager.getInstance().getTheme().getThemeKey() : "null");
                }
                TraceLogger.logEvent(themeView.getContext(), "theme_local", logValue, "item", extras);
                AnalyticsManager.getInstance().logEventWithFlags("theme_local_" + logValue, extras.getBundle(), 2);
                // The extras object is reused, so it is cleared so that the theme_apply event
                // carries only the panel value.
                extras.clear();
                extras.put("panel", logValue);
                AnalyticsManager.getInstance().logEventWithFlags("theme_apply", extras.getBundle(), 2);
            }
        });
    }


    @Override
    public ExpandableGroupHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View rv = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_group_item, parent, false);
        return new ExpandableGroupHolder(rv);
    }

    @Override
    public void onBindGroupViewHolder(ExpandableGroupHolder holder, int groupPosition, int viewType) {
        int type = groupTypeAt(groupPosition);
        // The section type, not the group position, indexes the titles, so a title stays with its
        // section when earlier sections are absent.
        holder.titleText.setText(sectionTitleList[type]);
        holder.itemView.setClickable(true);
        final int expandState = holder.getExpandStateFlags();
        // Updates the indicator only when the high flag bit is set; bit 8 is read as whether to
        // animate and bit 4 as the expanded state.
        if ((expandState & 0x80000000) != 0) {
            boolean animateIndicator = (expandState & 8) != 0;
            boolean isExpanded = (expandState & 4) != 0;
            holder.indicator.setExpandedState(isExpanded, animateIndicator);
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(ExpandableGroupHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Binding sets every header clickable, so expanding or collapsing is refused only while
        // the header view is disabled.
        return holder.itemView.isEnabled() && holder.itemView.isClickable();
    }

    public void setOnThemeActionListener(OnThemeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Taps see the new value at once, but bindTheme receives it only when rows are bound again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns null when the package is not installed or has no launchable activity, which the
     * badge and tile tap use to choose between launching and the store.
     */
    private Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * The lists are rebuilt before notifying, and groups are expanded after the adapter reports
     * the new group count.
     */
    public void refresh() {
        loadGroups();
        notifyDataSetChanged();
        expandAllGroups();
    }

    /**
     * All lists are cleared and refilled from ThemeManager, and a section type is added only when
     * its list is non-empty; the order of the adds fixes the display order of the sections.
     */
    private void loadGroups() {
        groupTypes.clear();
        customThemes.clear();
        downloadedApkThemes.clear();
        installedThemes.clear();
        downloadedThemes.clear();

        // pageItems is not reloaded here, so this depends on what the constructor loaded.
        if (pageItems.size() > 0) {
            groupTypes.add(SECTION_TITLE_PA);
        }
        customThemes.addAll(ThemeManager.getInstance().getCustomThemes());
        if (customThemes.size() > 0) {
            groupTypes.add(SECTION_TITLE_CUSTOM);
        }
        int total = 0;
        if (FeatureFlags.APK_THEME_ENABLED) {
            downloadedApkThemes.addAll(ThemeManager.getInstance().getInstalledThemes());
            total += downloadedApkThemes.size();
        }
        if (FeatureFlags.ONLINE_THEME_ENABLED) {
            downloadedThemes.addAll(ThemeManager.getInstance().getOnlineThemes());
            total += downloadedThemes.size();
        }
        if (total > 0) {
            groupTypes.add(SECTION_TITLE_DOWNLOAD);
        }

        List<BuiltinKeyboardTheme> builtInThemes = ThemeManager.getInstance().getBuiltInThemes();
        installedThemes.addAll(builtInThemes);
        if (installedThemes.size() > 0) {
            groupTypes.add(SECTION_TITLE_INSTALLED);
        }

    }

    /**
     * Expands each current group index through the item manager, whatever its previous state.
     */
    private void expandAllGroups() {
        for (int i = 0; i < groupTypes.size(); i++) {
            expandableItemManager.expandGroup(i);
        }
    }

    /**
     * Launches the tile's app when it has a launch intent, otherwise opens its store page.
     */
    class LaunchClickListener implements View.OnClickListener {
        private String packageName;

        public LaunchClickListener(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = getLaunchIntent(context, this.packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                AppStoreUtils.openStorePage(context, this.packageName);
            }
        }
    }

    public boolean hasExpiredVipShown() {
        return hasExpiredVip;
    }

    /**
     * Handles the buttons of a theme row; edit applies only to kind 3 themes, and deletion differs
     * by kind.
     */
    class ThemeActionClickListener implements SingleThemeView.ActionClickListener {
        private BaseKeyboardTheme theme;
        private int position;

        public ThemeActionClickListener(BaseKeyboardTheme theme, int position) {
            this.theme = theme;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (theme == null) {
                return;
            }
            switch (v.getId()) {
                // The plain action button does nothing in this handler.
                case R.id.button_action:
                    break;
                case R.id.edit_button_action:
                    if (theme.getKind() == 3) {
                        Intent intent = ThemeCreatorActivity.createEditIntent(v.getContext(),
                                ((CustomThemeResources) theme).getCustomTheme());
                        // CLEAR_TOP reuses an editor already in the task and closes the activities
                        // above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(intent);
                        TraceLogger.logEventWithField(v.getContext(), "theme_local", "customized_edit", "item", "i", String.valueOf(position));
                    }
                    break;
                case R.id.delete_button_action:
                    // Kinds 1 and 2 only log a delete event, and kind 2 also opens the system
                    // uninstall screen with the value from initialize(); the list is not refreshed
                    // in this branch.
                    if (theme.getKind() == 1 ||
                            theme.getKind() == 2) {
                        // delete theme apk
                        if (theme.getKind() == 2) {
                            InstalledApkTheme apkTheme = (InstalledApkTheme) theme;
                            PackageUtil.openUninstallScreen(v.getContext(),
                                    apkTheme.initialize());
                        }
                        EventTracker.EventExtras extras = EventTracker.newExtra();
                        extras.put("i", String.valueOf(position));
                        extras.put("n", theme.getThemeKey());
                        TraceLogger.logEvent(v.getContext(), "theme_local", "local_delete", "item", extras);
                    } else if (theme.getKind() == 3) {
                        try {
                            // refresh in finally rebuilds the list even when removal throws a
                            // NullPointerException.
                            ThemeManager.getInstance().removeCustomTheme((CustomThemeResources) theme);
                            TraceLogger.logEventWithField(v.getContext(), "theme_local", "customized_delete", "item", "i", String.valueOf(position));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } finally {
                            refresh();
                        }
                    } else if (theme.getKind() == 5) {
                        try {
                            // An online theme also drops its VIP package record when one exists;
                            // any exception is logged and the list is still refreshed.
                            ThemeManager.getInstance().removeOnlineTheme((ThemeResources) theme);
                            if (VipThemeDb.getInstance().hasVipThemePackage(theme.getThemeKey())) {
                                VipThemeDb.getInstance().removeThemePackage(theme.getThemeKey());
                            }
                            EventTracker.EventExtras extras = EventTracker.newExtra();
                            extras.put("i", String.valueOf(position));
                            extras.put("n", theme.getThemeKey());
                            TraceLogger.logEvent(v.getContext(), "theme_local", "local_delete", "item", extras);
                        } catch (Exception e) {
                            LogUtil.logError(e, false);
                        } finally {
                            refresh();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fields start empty, but the loader only builds items whose three values are all non-empty.
     */
    private class PageItem {
        String name = "";
        String packageName = "";
        String imageUrl = "";

        public PageItem(String name, String packageName, String imageUrl) {
            this.name = name;
            this.packageName = packageName;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Constructing the loader triggers a remote config fetch, and loadPageItems then reads the
     * config values held at that moment.
     */
    private class PageItemLoader {
        private List<PageItem> pageItems = new ArrayList<>();

        public PageItemLoader() {
            RemoteConfig.getInstance().fetch();
        }

        private List<PageItem> getPageItems() {
            return pageItems;
        }

        public void loadPageItems() {
            if (pageItems == null) {
                pageItems = new ArrayList<>();
            }
            pageItems.clear();
            final String APPS_CONFIG_KEY = "pa_theme_page_items";
            RemoteConfig remoteConfig = RemoteConfig.getInstance();
            // The default "{}" parses but has no version, so a missing key yields no items.
            String itemsString = remoteConfig.getString(APPS_CONFIG_KEY, "{}");
            if (TextUtils.isEmpty(itemsString)) {
                return;
            }
            JSONObject json = null;
            try {
                json = new JSONObject(itemsString);
            } catch (Exception e) {
                LogUtil.logError(e, false);
            }
            if (json == null) {
                return;
            }
            try {
                // do not load if version doesn't match
                if (!"1.0".equals(json.optString("version", null))) {
                    return;
                }
                JSONArray itemList = json.optJSONArray("item_list");
                if (itemList == null) {
                    return;
                }
                // Non-object entries and entries missing any of name, pkgName or imgUrl are
                // skipped instead of failing the whole list.
                for (int i = 0; i < itemList.length(); i++) {
                    JSONObject obj = itemList.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    String name = obj.optString("name", null);
                    String pkgName = obj.optString("pkgName", null);
                    String imgUrl = obj.optString("imgUrl", null);
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pkgName) &&
                            !TextUtils.isEmpty(imgUrl)) {
                        pageItems.add(new PageItem(name, pkgName, imgUrl));
                    }
                }
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }
    }

    /**
     * Called after a tap applies a theme, with the adapter, the tapped view, the section's
     * analytics name and the child position.
     */
    public interface OnThemeActionListener {
        void onThemeAction(ThemeExpandableAdapter ad, View view, String name, int position);
    }

}
