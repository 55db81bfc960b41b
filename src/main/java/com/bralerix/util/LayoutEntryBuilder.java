/*
 * Turns a list of LayoutItem sections into a flat list of LayoutItemEntry rows. It picks a row
 * type for each section type, drops hidden items, and caps counts by layout.prefer and, for grids,
 * to whole rows of columnsCount. Per-item rows are made by pointing layout.items at a one-element
 * list before each createItem call, so the input LayoutItem objects are modified. A hot-titled
 * type 4 section can store its leftover items in LayoutItemCache, and later type 10/11 ad sections
 * read that cache to choose between entry types 12 and 8. Sections with no items are reported to
 * analytics.
 */
package com.bralerix.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarino.flags.FeatureFlags;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.font.FontManager;
import com.bralerix.font.ThemePackageCheck;
import com.bralerix.inputmethod.keyboard.sticker.StickerManager;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.LayoutItem;
import com.bralerix.model.app.Sticker;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class LayoutEntryBuilder {
    /**
     * Reads the remote config value preview_click_style: "1" gives ic_get, while any other value,
     * including the default "0", gives the store-download icon.
     */
    public static int getPreviewButtonResId() {
        return "1".equals(RemoteConfig.getInstance().getString("preview_click_style", "0")) ? R.drawable.ic_get : R.drawable.ic_generic_store_download;
    }

    /**
     * Returns null for a null list, otherwise a new list that may be empty. Sections are handled
     * in input order, and mainCarousel and hintCount carry state across sections. A hot type 4
     * section must therefore come before the ad section that reads its cache, and at most two
     * preview hints are set per call.
     */
    public static List<LayoutItemEntry> buildLayoutEntries(List<LayoutItem> layouts, int columnsCount, String from) {
        if (layouts == null) {
            return null;
        }
        List<LayoutItemEntry> layoutList2 = new ArrayList<>();
        // Title of the latest hot type 4 section whose leftovers were cached. It stays empty until
        // then, which makes hasNoItems report true.
        String mainCarousel = "";
        int hintCount = 0;
        for (LayoutItem layout : layouts) {
            switch (layout.type) {
                // Type 1 becomes a single carousel row (entry type 1) holding up to prefer visible
                // items.
                case 1:
                    List<Item> filteredItems = new ArrayList<>();
                    if (layout.items == null || layout.items.isEmpty()) {
                        reportEmptyItems(layout);
                    } else {
                        for (Item item : layout.items) {
                            if (!isItemHidden(item)) {
                                filteredItems.add(item);
                            }
                        }
                        int itemSize = filteredItems.size();
                        if (itemSize > 0) {
                            // A prefer of 0 means all visible items, and larger values are
                            // clamped: 5 visible with prefer 8 gives 5. A negative prefer yields
                            // no row.
                            int prefer = layout.prefer == 0 ? itemSize : layout.prefer;
                            if (prefer > itemSize) {
                                prefer = itemSize;
                            }
                            if (prefer > 0) {
                                List<Item> stItem = new ArrayList<>();
                                stItem.add(filteredItems.get(0));
                                // The first comparison is always true, so the ad slot depends only
                                // on shouldShowAds being false and the exact title "kika home
                                // rotation". The slot is a copy of the last visible item, renamed
                                // "ad" and placed second.
                                if ("emojiPro".equals("emojiPro") && !AdManager.getInstance().shouldShowAds() && "kika home rotation".equals(layout.title)) {
                                    Item adItem = new Item(filteredItems.get(filteredItems.size() - 1));
                                    adItem.name = "ad";
                                    stItem.add(adItem);
                                }
                                // Appends items 1..prefer-1, so with the ad slot present the list
                                // holds prefer+1 items: prefer 3 gives [i0, ad, i1, i2].
                                for (int i = 1; i < prefer; i++) {
                                    stItem.add(filteredItems.get(i));
                                }
                                if (stItem.size() > 0) {
                                    // Replaces the section's items with the trimmed list before
                                    // wrapping the whole section as one row.
                                    layout.items = stItem;
                                    layoutList2.add(LayoutItemEntry.createItem(1, layout));
                                }
                            }
                        }
                    }
                    break;
                // Type 2 passes the whole section through unfiltered and untrimmed as entry type
                // 6.
                case 2:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        layoutList2.add(LayoutItemEntry.createItem(6, layout));
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Type 3 emits an optional title row, then one type 5 row per visible item up to
                // prefer.
                case 3:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        List<Item> recommendItems = new ArrayList<>();
                        for (Item recommendItem : layout.items) {
                            if (!isItemHidden(recommendItem)) {
                                recommendItems.add(recommendItem);
                            }
                        }
                        int recommendSize = recommendItems.size();
                        if (recommendSize > 0) {
                            int recommendPrefer = layout.prefer == 0 ? recommendSize : layout.prefer;
                            if (recommendPrefer > recommendSize) {
                                recommendPrefer = recommendSize;
                            }
                            if (recommendPrefer > 0) {
                                if (!TextUtils.isEmpty(layout.title)) {
                                    layoutList2.add(LayoutItemEntry.createTitle(layout));
                                }
                                for (int i2 = 0; i2 < recommendPrefer; i2++) {
                                    List<Item> stItem2 = new ArrayList<>();
                                    stItem2.add(recommendItems.get(i2));
                                    // Each row is built right after pointing layout.items at its
                                    // single item, so the section ends holding only the last item.
                                    layout.items = stItem2;
                                    layoutList2.add(LayoutItemEntry.createItem(5, layout));
                                }
                            }
                        }
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Type 4 is a grid section, and null items are skipped. With trackHomeAdLayout on,
                // an "AD" item in a "home" list sets ThemeDetailActivity.adLayoutType to 1. That
                // check runs on every item, hidden ones included.
                case 4:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        List<Item> filteredItems2 = new ArrayList<>();
                        for (Item item2 : layout.items) {
                            if (item2 != null && !isItemHidden(item2)) {
                                filteredItems2.add(item2);
                            }
                            if (FeatureFlags.trackHomeAdLayout) {
                                if (item2 != null && "AD".equals(item2.key) && TextUtils.equals(from, "home")) {
                                    ThemeDetailActivity.adLayoutType = 1;
                                }
                            }
                        }
                        int itemSize2 = filteredItems2.size();
                        if (itemSize2 > 0) {
                            // The count is raised to at least one full row, clamped to the visible
                            // total, then rounded down to a multiple of columnsCount. With 3
                            // columns, 7 visible and prefer 0 give 7→7→6, while 2 visible give
                            // 3→2→0 and no rows. columnsCount must be positive, or the modulo
                            // throws.
                            int prefer2 = layout.prefer == 0 ? itemSize2 : layout.prefer;
                            if (prefer2 < columnsCount) {
                                prefer2 = columnsCount;
                            }
                            if (prefer2 > itemSize2) {
                                prefer2 = itemSize2;
                            }
                            int mod = prefer2 % columnsCount;
                            if (mod > 0) {
                                prefer2 -= mod;
                            }
                            if (prefer2 > 0) {
                                if (!TextUtils.isEmpty(layout.title)) {
                                    layoutList2.add(LayoutItemEntry.createTitle(layout));
                                }
                                for (int i22 = 0; i22 < prefer2; i22++) {
                                    List<Item> stItem22 = new ArrayList<>();
                                    Item item3 = filteredItems2.get(i22);
                                    stItem22.add(item3);
                                    layout.items = stItem22;
                                    // An "AD" item becomes an ad cell (type 11) only when
                                    // shouldShowAds is false and ad blocking is off. Otherwise it
                                    // is dropped, so the grid can hold fewer cells than prefer2.
                                    if ("AD".equals(item3.key)) {
                                        if (!AdManager.getInstance().shouldShowAds()) {
                                            if (!AdManager.isAdBlockEnabled()) {
                                                layoutList2.add(LayoutItemEntry.createItem(11, layout));
                                            }
                                        }
                                    } else {
                                        // Other items become type 3 cells. The first two such
                                        // cells in hot-titled sections, counted across the whole
                                        // call, get a hint position made of the title plus the
                                        // count, such as "top hot1".
                                        LayoutItemEntry entry = LayoutItemEntry.createItem(3, layout);
                                        if (hintCount < 2 && isHotTitle(layout.title)) {
                                            hintCount++;
                                            String hintPosition = layout.title + hintCount;
                                            entry.setPreviewHintPosition(hintPosition);
                                            String textHint = RemoteConfig.getInstance().getString("preview_hint", "");
                                            long lastShowTime = PrefUtils.getLong(AppContext.getContext(), hintPosition, 0L);
                                            // If the hint at this position was last shown more
                                            // than 24 hours (86400000 ms) ago, or never (stored
                                            // 0), the remote preview_hint text is set. Otherwise
                                            // "0" is set, or an empty string when no hint text is
                                            // configured.
                                            if (System.currentTimeMillis() - lastShowTime > 86400000L) {
                                                entry.setPreviewHint(textHint);
                                            } else {
                                                entry.setPreviewHint(TextUtils.isEmpty(textHint) ? "" : "0");
                                            }
                                        }
                                        layoutList2.add(entry);
                                    }
                                }
                            }
                            // With ad feed form 1 and a hot title, the items past the displayed
                            // prefix are cached under this title for later ad rows to cycle
                            // through. For example, 7 visible with 6 shown caches the seventh. If
                            // nothing is left over, the cached list is empty and later ad sections
                            // treat the cache as empty.
                            if (AdManager.getAdFeedListShowForm() == 1 && isHotTitle(layout.title)) {
                                int rest = prefer2 > 0 ? prefer2 : 0;
                                List<Item> restItems = new ArrayList<>();
                                while (rest < itemSize2) {
                                    restItems.add(filteredItems2.get(rest));
                                    rest++;
                                }
                                mainCarousel = layout.title;
                                LayoutItemCache.getInstance().putItems(mainCarousel, restItems);
                            }
                        }
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Type 5 works like type 3 but emits entry type 4 per item.
                case 5:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        List<Item> filteredItems3 = new ArrayList<>();
                        for (Item item4 : layout.items) {
                            if (!isItemHidden(item4)) {
                                filteredItems3.add(item4);
                            }
                        }
                        int surpciseSize = filteredItems3.size();
                        if (surpciseSize > 0) {
                            int prefer3 = layout.prefer == 0 ? surpciseSize : layout.prefer;
                            if (prefer3 > surpciseSize) {
                                prefer3 = surpciseSize;
                            }
                            if (prefer3 > 0) {
                                if (!TextUtils.isEmpty(layout.title)) {
                                    layoutList2.add(LayoutItemEntry.createTitle(layout));
                                }
                                for (int i3 = 0; i3 < prefer3; i3++) {
                                    List<Item> stItem3 = new ArrayList<>();
                                    stItem3.add(filteredItems3.get(i3));
                                    layout.items = stItem3;
                                    layoutList2.add(LayoutItemEntry.createItem(4, layout));
                                }
                            }
                        }
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Type 6 passes the whole section through unfiltered as entry type 7.
                case 6:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        layoutList2.add(LayoutItemEntry.createItem(7, layout));
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Type 7 works like type 3 without the title row.
                case 7:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        List<Item> filteredItems4 = new ArrayList<>();
                        for (Item item5 : layout.items) {
                            if (!isItemHidden(item5)) {
                                filteredItems4.add(item5);
                            }
                        }
                        int recommendSize2 = filteredItems4.size();
                        if (recommendSize2 > 0) {
                            int recommendPrefer2 = layout.prefer == 0 ? recommendSize2 : layout.prefer;
                            if (recommendPrefer2 > recommendSize2) {
                                recommendPrefer2 = recommendSize2;
                            }
                            if (recommendPrefer2 > 0) {
                                for (int i4 = 0; i4 < recommendPrefer2; i4++) {
                                    List<Item> stItem4 = new ArrayList<>();
                                    stItem4.add(filteredItems4.get(i4));
                                    layout.items = stItem4;
                                    layoutList2.add(LayoutItemEntry.createItem(5, layout));
                                }
                            }
                        }
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Type 8 is the type 4 grid without the one-row minimum, title, preview hints or
                // leftover caching. For example, 2 visible items in 3 columns give 0 cells.
                case 8:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        List<Item> filteredItems5 = new ArrayList<>();
                        for (Item item6 : layout.items) {
                            if (item6 != null && !isItemHidden(item6)) {
                                filteredItems5.add(item6);
                            }
                            if (FeatureFlags.trackHomeAdLayout) {
                                if (item6 != null && "AD".equals(item6.key) && TextUtils.equals(from, "home")) {
                                    ThemeDetailActivity.adLayoutType = 1;
                                }
                            }
                        }
                        int itemSize3 = filteredItems5.size();
                        if (itemSize3 > 0) {
                            int prefer4 = layout.prefer == 0 ? itemSize3 : layout.prefer;
                            if (prefer4 > itemSize3) {
                                prefer4 = itemSize3;
                            }
                            int mod2 = prefer4 % columnsCount;
                            if (mod2 > 0) {
                                prefer4 -= mod2;
                            }
                            if (prefer4 > 0) {
                                for (int i5 = 0; i5 < prefer4; i5++) {
                                    List<Item> stItem5 = new ArrayList<>();
                                    Item item7 = filteredItems5.get(i5);
                                    stItem5.add(item7);
                                    layout.items = stItem5;
                                    if ("AD".equals(item7.key)) {
                                        if (!AdManager.getInstance().shouldShowAds()) {
                                            if (!AdManager.isAdBlockEnabled()) {
                                                layoutList2.add(LayoutItemEntry.createItem(11, layout));
                                            }
                                        }
                                    } else {
                                        layoutList2.add(LayoutItemEntry.createItem(3, layout));
                                    }
                                }
                            }
                        }
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Type 9 works like type 5 without the title row.
                case 9:
                    if (layout.items != null && !layout.items.isEmpty()) {
                        List<Item> filteredItems6 = new ArrayList<>();
                        for (Item item8 : layout.items) {
                            if (!isItemHidden(item8)) {
                                filteredItems6.add(item8);
                            }
                        }
                        int surpciseSize2 = filteredItems6.size();
                        if (surpciseSize2 > 0) {
                            int prefer5 = layout.prefer == 0 ? surpciseSize2 : layout.prefer;
                            if (prefer5 > surpciseSize2) {
                                prefer5 = surpciseSize2;
                            }
                            if (prefer5 > 0) {
                                for (int i6 = 0; i6 < prefer5; i6++) {
                                    List<Item> stItem6 = new ArrayList<>();
                                    stItem6.add(filteredItems6.get(i6));
                                    layout.items = stItem6;
                                    layoutList2.add(LayoutItemEntry.createItem(4, layout));
                                }
                            }
                        }
                    } else {
                        reportEmptyItems(layout);
                    }
                    break;
                // Types 10 and 11 add an ad row only when shouldShowAds is false and ad blocking
                // is off. Type 11 from a "home" list also sets adLayoutType to 2 when tracking is
                // on.
                case 10:
                case 11:
                    if (layout.type == 11) {
                        if (FeatureFlags.trackHomeAdLayout && TextUtils.equals(from, "home")) {
                            ThemeDetailActivity.adLayoutType = 2;
                        }
                    }
                    if (!AdManager.getInstance().shouldShowAds() && !AdManager.isAdBlockEnabled()) {
                        // If ad feed form is 1 and the latest hot carousel cached leftovers, the
                        // row becomes type 12 with its items cleared; otherwise it becomes type 8.
                        if (AdManager.getAdFeedListShowForm() == 1 && !LayoutItemCache.getInstance().hasNoItems(mainCarousel)) {
                            layout.items = null;
                            layoutList2.add(LayoutItemEntry.createItem(12, layout));
                        } else {
                            layoutList2.add(LayoutItemEntry.createItem(8, layout));
                        }
                    }
                    break;
                // Type 17 passes through as entry type 17, and type 18 works like type 3 with
                // entry type 18. Any other type is dropped without a report.
                default:
                    switch (layout.type) {
                        case 17:
                            layoutList2.add(LayoutItemEntry.createItem(17, layout));
                            break;
                        case 18:
                            if (layout.items != null && !layout.items.isEmpty()) {
                                List<Item> filteredItems7 = new ArrayList<>();
                                for (Item item9 : layout.items) {
                                    if (!isItemHidden(item9)) {
                                        filteredItems7.add(item9);
                                    }
                                }
                                int itemCnt = filteredItems7.size();
                                if (itemCnt > 0) {
                                    int prefer6 = layout.prefer == 0 ? itemCnt : layout.prefer;
                                    if (prefer6 > itemCnt) {
                                        prefer6 = itemCnt;
                                    }
                                    if (prefer6 > 0) {
                                        if (!TextUtils.isEmpty(layout.title)) {
                                            layoutList2.add(LayoutItemEntry.createTitle(layout));
                                        }
                                        for (int i7 = 0; i7 < prefer6; i7++) {
                                            List<Item> stItem7 = new ArrayList<>();
                                            stItem7.add(filteredItems7.get(i7));
                                            layout.items = stItem7;
                                            layoutList2.add(LayoutItemEntry.createItem(18, layout));
                                        }
                                    }
                                }
                            } else {
                                reportEmptyItems(layout);
                            }
                            break;
                    }
            }
        }
        return layoutList2;
    }

    /**
     * Logs an items_null event carrying the section's type code, title and key.
     */
    private static void reportEmptyItems(LayoutItem layout) {
        Bundle bundle = new Bundle();
        bundle.putString("type_code", String.valueOf(layout.type));
        bundle.putString("title", layout.title);
        bundle.putString("key", layout.key);
        AnalyticsManager.getInstance().logEventWithFlags("items_null", bundle, 4);
    }

    /**
     * Returns true, hiding the item, when what it refers to is already present on the device; a
     * null item returns false.
     */
    public static boolean isItemHidden(Item item) {
        if (item == null) {
            return false;
        }
        // Without pkgName, only an app-scheme URI whose path is exactly resource/sticker is
        // checked, against the sticker keys. Any other URI returns false.
        if (TextUtils.isEmpty(item.pkgName)) {
            Uri uri = item.uri();
            if (uri != null) {
                if (TextUtils.equals(uri.getScheme(), "app")) {
                    List<String> paths = uri.getPathSegments();
                    if (paths.size() == 2) {
                        if (TextUtils.equals(paths.get(0), "resource")) {
                            if (TextUtils.equals(paths.get(1), "sticker")) {
                                return isStickerKey(item.key);
                            }
                        }
                    }
                }
            }
            return false;
        }
        // With checkOnlineThemes on, an installed online theme hides the item. In themeOnlyMode
        // that answer is final either way.
        if (FeatureFlags.checkOnlineThemes) {
            boolean isInstalled = ThemeManager.getInstance().isOnlineThemeInstalled(item.pkgName);
            if (FeatureFlags.themeOnlyMode) {
                return isInstalled;
            }
            if (isInstalled) {
                return true;
            }
        }
        // A theme package under checkFontPackages is hidden when its font is available. Otherwise
        // the item is hidden when its package is installed.
        if (FeatureFlags.checkFontPackages && ThemePackageCheck.isThemePackage(item.pkgName)) {
            return FontManager.getInstance().isFontAvailable(item.name);
        }
        return PackageUtil.isPackageInstalled(AppContext.getContext(), item.pkgName);
    }

    /**
     * True only when a non-empty key equals the stickerKey of some sticker in StickerManager's
     * current list, found by a linear scan.
     */
    public static boolean isStickerKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        List<Sticker> stickers = StickerManager.getInstance().getStickers();
        if (stickers.size() == 0) {
            return false;
        }
        for (Sticker ss : stickers) {
            if (key.equals(ss.stickerKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Badge type "1" maps to the fire icon and "2" to the new icon. Anything else, including null,
     * gives 0, meaning no resource.
     */
    public static int getBadgeResId(String type) {
        if ("1".equals(type)) {
            return R.drawable.ic_fire;
        }
        if ("2".equals(type)) {
            return R.drawable.ic_new;
        }
        return 0;
    }

    /**
     * Case-insensitive match against "top hot" and "top new free". These titles turn on preview
     * hints and leftover caching in type 4 sections.
     */
    private static boolean isHotTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        return title.equalsIgnoreCase("top hot") || title.equalsIgnoreCase("top new free");
    }
}
