/*
 * Builds the lists of entry models for the keyboard toolbar, the suggestion strip and the compact
 * menu, and turns each model into a view with a presenter bound to it. Callers first get a list
 * from getEntries, getSuggestionEntries or buildMenuEntries, then build each view with
 * createDefaultEntryView or createEntryView, then pass that view and the same model to
 * bindPresenter. Which entries appear depends on KeyboardStats (active entry state and entry
 * mode), FeatureFlags.liteMode, RemoteConfig string and int keys, DeviceUtils feature checks and
 * the current theme. Most models and three presenters live in static fields that are built on
 * first use and then reused by every later call, so one model instance can appear in several
 * lists.
 */
package com.bralerix.inputmethod.keyboard.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoHelper;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.ExtraFbPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.FbSearchPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.FlashSuggestPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.KeyboardRefreshPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.MenuPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.SearchPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.StickerPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.SuggestClosePresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.VoicePresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.FlashPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.HidePresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.LinkPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.ToolbarAdPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.customtheme.CustomThemePresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.theme.ThemeShortcutPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.drarino.DrarinoPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.toolbar.VipToolbarPresenter;
import com.bralerix.inputmethod.keyboard.ui.view.common.ThemeButton;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.external.ExternalTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.MauiManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.vip.TrialManager;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.voice.VoiceKeyGate;
import com.kikatech.config.RemoteConfig;
import com.drarino.flags.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; its whole state is the cached models and presenters below, kept for
 * as long as the class stays loaded.
 */
public class EntryFactory {
    /**
     * Each cached model is built lazily the first time its list needs it and is never rebuilt
     * afterwards, so later changes to the builder settings in this class only take effect for a
     * model not yet cached. Some instances are shared between lists: moreOptionEntry, themeEntry,
     * stickerEntry, voiceEntry, fbEntry and hideEntry serve both the main and the alternate list,
     * and voiceSuggestionEntry serves both the suggestion and the compact list.
     */
    private static EntryModel searchEntry;
    private static EntryModel voiceEntry;
    private static EntryModel voiceSuggestionEntry;
    private static EntryModel fbEntry;
    private static EntryModel wordFbEntry;
    private static EntryModel hideEntry;
    private static EntryModel stickerEntry;
    private static EntryModel themeEntry;
    private static EntryModel logoEntry;
    private static EntryModel adEntry;
    private static EntryModel moreOptionEntry;
    private static EntryModel closeSuggestionEntry;
    private static EntryModel suggestWordFlashPopEntry;
    private static EntryModel drarinoEntry;
    private static EntryModel drarinoSuggestionEntry;
    private static EntryModel themeShortcutEntry;
    private static EntryModel moreOptionEntryCompact;
    private static EntryModel vipEntry;
    private static EntryModel customThemeEntry;
    /**
     * One MenuPresenter instance is handed to every more-option view that bindPresenter binds,
     * instead of a new presenter per view.
     */
    private static MenuPresenter moreOptionPresenter;

    /**
     * Shared across every FB entry view bound by bindPresenter, the same way as the more-option
     * presenter.
     */
    private static ExtraFbPresenter fbPresenter;

    /**
     * Shared across every word FB view in the suggestion strip, created on the first bind.
     */
    private static FbSearchPresenter wordFbPresenter;

    /**
     * Sizes the entry box from resources: its height matches the suggestion strip and its width is
     * the icon size, with the content centered.
     */
    public static View createDefaultEntryView(EntryModel entryModel, Context context) {
        Resources res = context.getResources();
        int height = res.getDimensionPixelSize(R.dimen.suggestions_strip_height);
        int width = res.getDimensionPixelSize(R.dimen.function_entry_icon_size);
        return createEntryView(entryModel, context, height, width, Gravity.CENTER);
    }

    /**
     * Wraps one entry in a RelativeLayout of the given size. Children are added in a fixed order:
     * the image button, then the optional red dot, then any custom layout. Views added later draw
     * above earlier ones, so a custom layout sits on top of the button.
     */
    public static View createEntryView(EntryModel entryModel, Context context, int height, int width, int gravity) {
        RelativeLayout root = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        root.setLayoutParams(rlp);
        root.setGravity(gravity);

        // The button centers itself through its own CENTER_IN_PARENT rule.
        root.addView(createEntryButton(entryModel, context));

        // The red dot sits at the right edge and is centered vertically, moved inward by the right
        // and bottom padding. Its fixed id lets code find it again within the root view.
        if (entryModel.isRedDot()) {
            ImageView redDotContainer = new ImageView(context);
            RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            redDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            redDotParams.addRule(RelativeLayout.CENTER_VERTICAL);
            redDotContainer.setLayoutParams(redDotParams);
            redDotContainer.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.function_entry_red_dot_padding_right),
                    context.getResources().getDimensionPixelSize(R.dimen.function_entry_red_dot_padding_bottom));
            redDotContainer.setImageResource(R.drawable.menu_red_dot);
            redDotContainer.setId(R.id.entry_red_dot);
            root.addView(redDotContainer);
        }

        // Zero means the model has no custom layout. A non-zero id is inflated straight into the
        // root, because attachToRoot is true. The drarino entries use this path with the
        // drarino_entry layout.
        if (entryModel.getCustomViewId() != 0) {
            LayoutInflater.from(context).inflate(entryModel.getCustomViewId(),root,true);
        }

        return root;
    }

    /**
     * Creates a PresenterManager for the view and picks a presenter by entry type. Most types get
     * a new presenter on every call. The more-option, FB and word FB types reuse the static
     * presenters, so binding several such views hands all of them one presenter object. A type
     * that matches no case leaves the presenter null, and the manager comes back with nothing
     * attached.
     */
    public static PresenterManager bindPresenter(View view, EntryModel entryModel) {
        PresenterManager presenterManager = new PresenterManager(view);
        Presenter presenter = null;
        switch (entryModel.entryType()) {
            case ENTRY_MORE_OPTION:
                // Created only on the first bind; every later more-option bind reuses it.
                if (moreOptionPresenter == null) {
                    moreOptionPresenter = new MenuPresenter();
                }
                presenter = moreOptionPresenter;
                break;
            case ENTRY_SEARCH:
                presenter = new SearchPresenter();
                break;
            case ENTRY_THEME_SHORTCUT:
                presenter = new ThemeShortcutPresenter();
                break;
            case ENTRY_VIP:
                presenter = new VipToolbarPresenter();
                break;
            case ENTRY_CUSTOM_THEME:
                presenter = new CustomThemePresenter();
                break;
            case ENTRY_HIDE:
                presenter = new HidePresenter();
                break;
            case ENTRY_STICKER:
                presenter = new StickerPresenter();
                break;
            case ENTRY_AD:
                presenter = new ToolbarAdPresenter();
                break;
            case ENTRY_LOGO:
                presenter = new LinkPresenter();
                break;
            case ENTRY_VOICE:
                presenter = new VoicePresenter();
                break;
            case ENTRY_VOICE_SUGGESTION:
                presenter = new KeyboardRefreshPresenter();
                break;
            case ENTRY_FB:
                // Lazily created and then shared, the same as the more-option presenter.
                if (fbPresenter == null) {
                    fbPresenter = new ExtraFbPresenter();
                }
                presenter = fbPresenter;
                break;
            case ENTRY_WORD_FB:
                // Lazily created and then shared by every word FB entry view.
                if (wordFbPresenter == null) {
                    wordFbPresenter = new FbSearchPresenter();
                }
                presenter = wordFbPresenter;
                break;
            case ENTRY_FLASH_POP:
                presenter = new FlashPresenter();
                break;
            case ENTRY_DRARINO:
                // The toolbar and suggestion drarino entries use the same presenter class and
                // differ only in this source string.
                presenter = new DrarinoPresenter("toolbar");
                break;
            case ENTRY_DRARINO_SUGGESTION:
                // Same presenter class as the toolbar drarino entry, constructed with the
                // "suggestion" source string.
                presenter = new DrarinoPresenter("suggestion");
                break;
            case ENTRY_CLOSE_SUGGESTION:
                presenter = new SuggestClosePresenter();
                break;
            case ENTRY_SUGGEST_WORD_FLASH_POP:
                presenter = new FlashSuggestPresenter();
                break;

        }

        if (presenter != null) {
            // The presenter is attached to the manager for this view first, and then updateAll
            // receives the entry model so the presenter starts from the model's data.
            presenterManager.attachPresenter(presenter).updateAll(entryModel);
        }
        return presenterManager;
    }

    /**
     * When KeyboardStats reports the entry as active, the toolbar uses the alternate layout;
     * otherwise it uses the main one.
     */
    public static List<EntryModel> getEntries() {
        if (KeyboardStats.getInstance().isEntryActive()) {
            return buildAltEntries();
        }
        return buildMainEntries();
    }

    /**
     * Builds the centered ThemeButton. The CENTER scale type draws the image at its own size
     * without stretching it. The button gets the entry_image_button id. A themed model passes its
     * image name, its background name and its resource id to setThemeImage; any other model just
     * shows its resource id.
     */
    private static View createEntryButton(EntryModel entryModel, Context context) {
        ThemeButton button = new ThemeButton(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        button.setLayoutParams(rlp);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setId(R.id.entry_image_button);

        if (entryModel.isSupportTheme()) {
            button.setThemeImage(entryModel.getThemeImageName(), entryModel.getThemeBackground(), entryModel.getThemeImageId());
        } else {
            button.setImageResource(entryModel.getThemeImageId());
        }

        return button;
    }

    /**
     * Mirrors getEntries: an active entry state picks the compact strip list, and otherwise the
     * full suggestion list is built.
     */
    public static List<EntryModel> getSuggestionEntries() {
        if (KeyboardStats.getInstance().isEntryActive()) {
            return buildCompactEntries();
        }
        return buildSuggestionEntries();
    }

    /**
     * Column count by entry mode. Modes 1 and 3 give 7 when FB is enabled and 8 otherwise. Mode 2
     * always gives 7. Any other mode gives 2 when Maui is ready and 4 when it is not. For example,
     * mode 3 with FB off returns 8, and mode 0 with Maui not ready returns 4.
     */
    public static int getEntryColumns() {
        int ret;
        switch (KeyboardStats.getInstance().getEntryMode()) {
            case 1:
            case 3:
                ret = DeviceUtils.isFbEnabled() ? 7 : 8;
                break;
            case 2:
                ret = 7;
                break;
            default:
                ret = MauiManager.getInstance().isMauiReady() ? 2 : 4;
                break;
        }
        return ret;
    }

    /**
     * Builds the short menu list: a more-option entry with a red dot, then possibly a theme
     * shortcut. This list keeps its own cached instances (moreOptionEntryCompact and
     * themeShortcutEntry), which have no theme image name, apart from the ones used by the main
     * and alternate lists.
     */
    public static List<EntryModel> buildMenuEntries() {
        List<EntryModel> entries = new ArrayList<>();
        if (moreOptionEntryCompact == null) {
            moreOptionEntryCompact = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_MORE_OPTION).setPos(EntryModel.EntryPos.POS_LEFT)
                    .setRedDot(true).setThemeImageId(R.drawable.more_option_button).setThemeBackground("suggestionMenuKeyBackground").builder();
        }
        entries.add(moreOptionEntryCompact);
        // In lite mode the theme shortcut is always shown; otherwise the remote config key
        // decides.
        if (FeatureFlags.liteMode) {
            if (themeShortcutEntry == null) {
                themeShortcutEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_THEME_SHORTCUT).setPos(EntryModel.EntryPos.POS_LEFT)
                        .setThemeImageId(R.drawable.ic_keyboard_theme)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }
            entries.add(themeShortcutEntry);
        } else {
            // The default of 1 means the shortcut shows when the key is absent, and it is hidden
            // only when the config sets another value.
            if (RemoteConfig.getInstance().getInt("keyboard_menu_theme", 1) == 1) {
                if (themeShortcutEntry == null) {
                    themeShortcutEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_THEME_SHORTCUT).setPos(EntryModel.EntryPos.POS_LEFT)
                            .setThemeImageId(R.drawable.ic_keyboard_theme)
                            .setThemeBackground("suggestionMenuKeyBackground").builder();
                }
                entries.add(themeShortcutEntry);
            }
        }
        return entries;
    }

    /**
     * Builds the main toolbar list. Entries go in this insertion order: more option, search,
     * theme, hide, ad, flash pop, sticker, drarino, FB or voice, logo, VIP. Each model's left,
     * right or center position comes from setPos, separately from its place in the list.
     */
    private static List<EntryModel> buildMainEntries() {
        List<EntryModel> entries = new ArrayList<>();

        if (moreOptionEntry == null) {
            moreOptionEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_MORE_OPTION).setPos(EntryModel.EntryPos.POS_LEFT)
                    .setRedDot(true)
                    .setThemeImageName("suggestionMenuButton")
                    .setThemeImageId(R.drawable.more_option_button)
                    .setThemeBackground("suggestionMenuKeyBackground").builder();
        }
        entries.add(moreOptionEntry);

        // Search appears only when the remote string is exactly "1" (its default "0" keeps it off)
        // and extra features are enabled on the device.
        if ("1".equals(RemoteConfig.getInstance().getString("function_entry_search", "0")) && DeviceUtils.isExtraFeatureEnabled()) {
            if (searchEntry == null) {
                searchEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_SEARCH).setPos(EntryModel.EntryPos.POS_LEFT)
                        .setThemeImageName("suggestionMenuButton")
                        .setThemeImageId(R.drawable.ic_toolbar_search1)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }
            entries.add(searchEntry);
        }

        // Same theme rule as the menu list: always shown in lite mode, and otherwise shown when
        // keyboard_menu_theme, defaulting to 1, is 1.
        if (FeatureFlags.liteMode) {
            if (themeEntry == null) {
                themeEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_THEME_SHORTCUT).setPos(EntryModel.EntryPos.POS_LEFT)
                        .setThemeImageName("suggestionMenuTheme")
                        .setThemeImageId(R.drawable.ic_keyboard_theme)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }
            entries.add(themeEntry);
        } else {
            if (RemoteConfig.getInstance().getInt("keyboard_menu_theme", 1) == 1) {
                if (themeEntry == null) {
                    themeEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_THEME_SHORTCUT).setPos(EntryModel.EntryPos.POS_LEFT)
                            .setThemeImageName("suggestionMenuTheme")
                            .setThemeImageId(R.drawable.ic_keyboard_theme)
                            .setThemeBackground("suggestionMenuKeyBackground").builder();
                }
                entries.add(themeEntry);
            }
        }

        // The hide entry is added only in lite mode.
        if (FeatureFlags.liteMode) {
            if (hideEntry == null) {
                hideEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_HIDE).setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setThemeImageId(R.drawable.btn_hide)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }

            entries.add(hideEntry);
        }

        // Themes of type 2 and 5 may carry their own toolbar ad image
        boolean hasEntry = false;
        // An installed APK theme (type 2) needs both the named ad drawable and its hasAd flag. An
        // external theme (type 5) needs only the drawable. No other theme type gets the ad entry.
        if (ThemeManager.getInstance().getCurrentThemeType() == 2) {
            InstalledApkTheme theme = (InstalledApkTheme) ThemeManager.getInstance().getTheme();
            if (theme.getResourceHelper().getDrawableByName("keyboard_toolbar_ad_image") != null && theme.getResourceHelper().hasAd) {
                hasEntry = true;
            }
        } else if (ThemeManager.getInstance().getCurrentThemeType() == 5
                && ((ExternalTheme) ThemeManager.getInstance().getTheme()).getDrawable("keyboard_toolbar_ad_image") != null) {
            hasEntry = true;
        }

        // The ad entry is built with theme support off and no image id, so its button goes through
        // the plain setImageResource path.
        if (hasEntry) {
            if (adEntry == null) {
                adEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_AD)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setSupportTheme(false).builder();
            }
            entries.add(adEntry);
        }

        // Everything in this block is left out in lite mode.
        if (!FeatureFlags.liteMode) {
            if (DeviceUtils.isExtraFeatureEnabled()) {
                // The flash pop model is built fresh on every call and is not cached, so each list
                // holds its own instance.
                entries.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_FLASH_POP)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setThemeImageId(R.drawable.fpopup_ic_flash_white)
                        .setSupportTheme(true)
                        .setRedDot(false)
                        .setThemeBackground("suggestionMenuKeyBackground").builder());
            }

            // The builder's red dot value only covers the first build; the line after this block
            // refreshes it.
            if (stickerEntry == null) {
                stickerEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_STICKER)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setThemeImageName("suggestionStickerButton")
                        .setThemeImageId(R.drawable.btn_gif_emoji)
                        .setRedDot(StickerManager.getInstance().isRemindingEnabled() && StickerManager.getInstance().hasUnreadStickers())
                        .builder();
            }
            // The cached sticker model would otherwise keep the red dot state from when it was
            // first built. This recomputes it on each call, so the dot shows only while reminding
            // is enabled and unread stickers exist.
            stickerEntry.setmRedDot(StickerManager.getInstance().isRemindingEnabled() && StickerManager.getInstance().hasUnreadStickers());
            entries.add(stickerEntry);

            // The drarino entry shows its custom layout, with theme support off.
            if (DrarinoHelper.isDrarinoEnabled()) {
                if (drarinoEntry == null) {
                    drarinoEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_DRARINO)
                            .setPos(EntryModel.EntryPos.POS_RIGHT)
                            .setSupportTheme(false).setCustomViewId(R.layout.drarino_entry).builder();
                }
                entries.add(drarinoEntry);
            }

            // FB and voice take the same slot in the main list: FB when it is enabled, voice when
            // it is not.
            if (DeviceUtils.isFbEnabled()) {
                if (fbEntry == null) {
                    fbEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_FB)
                            .setPos(EntryModel.EntryPos.POS_RIGHT)
                            .setThemeImageId(R.drawable.kika_fb_gif_ic_gif).builder();
                }
                entries.add(fbEntry);
            } else {
                if (voiceEntry == null) {
                    voiceEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VOICE).setPos(EntryModel.EntryPos.POS_RIGHT)
                            .setThemeImageName("suggestionVoiceButton")
                            .setThemeImageId(R.drawable.ic_keyboard_bar_vioce)
                            .setThemeBackground("suggestionMenuKeyBackground").builder();
                }
                entries.add(voiceEntry);
            }
        }

        // The logo is added in every mode, lite included. It is the only entry with the center
        // position and shows a themed image by name only.
        if (logoEntry == null) {
            logoEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_LOGO).setPos(EntryModel.EntryPos.POS_CENTER)
                    .setThemeImageName("suggestionLogo").setThemeBackground("suggestionMenuKeyBackground").setSupportTheme(true).builder();
        }
        entries.add(logoEntry);

        // The VIP entry needs all three conditions: the remote key is "1", ads are not being
        // shown, and the trial manager says the offer should show.
        if ("1".equals(RemoteConfig.getInstance().getString("keyboard_toolbar_vip", "0")) && !AdManager.getInstance().shouldShowAds()
                && TrialManager.getInstance().shouldShowTrialOffer(AppContext.getContext())) {
            if (vipEntry == null) {
                vipEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VIP).setPos(EntryModel.EntryPos.POS_LEFT)
                        .setSupportTheme(false)
                        .setThemeImageName("suggestionMenuTheme")
                        .setThemeImageId(R.drawable.kb_bar_icon_vip)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }
            entries.add(vipEntry);
        }

        return entries;
    }

    /**
     * Builds the alternate toolbar list used while the entry state is active. It shares
     * moreOptionEntry, stickerEntry, themeEntry, voiceEntry, fbEntry and hideEntry with the main
     * list, and adds the custom theme entry, which only this list uses.
     */
    private static List<EntryModel> buildAltEntries() {
        List<EntryModel> entries = new ArrayList<>();

        if (moreOptionEntry == null) {
            moreOptionEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_MORE_OPTION).setPos(EntryModel.EntryPos.POS_LEFT)
                    .setRedDot(true)
                    .setThemeImageName("suggestionMenuButton")
                    .setThemeImageId(R.drawable.more_option_button)
                    .setThemeBackground("suggestionMenuKeyBackground").builder();
        }
        entries.add(moreOptionEntry);

        if (!FeatureFlags.liteMode) {
            // The same lazy build as in the main list, followed by the same red dot refresh, so
            // both lists show the current sticker state.
            if (stickerEntry == null) {
                stickerEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_STICKER)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setThemeImageName("suggestionStickerButton")
                        .setThemeImageId(R.drawable.btn_gif_emoji)
                        .setRedDot(StickerManager.getInstance().isRemindingEnabled() && StickerManager.getInstance().hasUnreadStickers())
                        .builder();
            }
            stickerEntry.setmRedDot(StickerManager.getInstance().isRemindingEnabled() && StickerManager.getInstance().hasUnreadStickers());
            entries.add(stickerEntry);

            // Unlike in the main list, this flash pop entry does not check isExtraFeatureEnabled;
            // it is added whenever lite mode is off. It is also a new, uncached model.
            entries.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_FLASH_POP)
                    .setPos(EntryModel.EntryPos.POS_RIGHT)
                    .setThemeImageId(R.drawable.fpopup_ic_flash_white)
                    .setSupportTheme(true)
                    .setRedDot(false)
                    .setThemeBackground("suggestionMenuKeyBackground").builder());

        }

        // Theme entry rule matching the main list: always added in lite mode, and otherwise gated
        // by keyboard_menu_theme, which defaults to 1.
        if (FeatureFlags.liteMode) {
            if (themeEntry == null) {
                themeEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_THEME_SHORTCUT).setPos(EntryModel.EntryPos.POS_LEFT)
                        .setThemeImageName("suggestionMenuTheme")
                        .setThemeImageId(R.drawable.ic_keyboard_theme)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }

            entries.add(themeEntry);
        } else {
            if (RemoteConfig.getInstance().getInt("keyboard_menu_theme", 1) == 1) {
                if (themeEntry == null) {
                    themeEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_THEME_SHORTCUT).setPos(EntryModel.EntryPos.POS_LEFT)
                            .setThemeImageName("suggestionMenuTheme")
                            .setThemeImageId(R.drawable.ic_keyboard_theme)
                            .setThemeBackground("suggestionMenuKeyBackground").builder();
                }

                entries.add(themeEntry);
            }
        }

        // The custom theme entry is added in every mode.
        if (customThemeEntry == null) {
            customThemeEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_CUSTOM_THEME).setPos(EntryModel.EntryPos.POS_LEFT)
                    .setThemeImageName("suggestionCustomTheme")
                    .setThemeImageId(R.drawable.kb_bar_ic_autobg)
                    .setThemeBackground("suggestionMenuKeyBackground").builder();

        }

        entries.add(customThemeEntry);

        if (!FeatureFlags.liteMode) {
            // Entry mode sets where the voice entry goes. Mode 1 inserts it at index 1. Mode 3
            // leaves it out. Any other mode appends it. For example, non-lite mode 1 with the
            // theme config on gives more option, voice, sticker, flash pop, theme, custom theme.
            switch (KeyboardStats.getInstance().getEntryMode()) {
                case 1:
                    if (voiceEntry == null) {
                        voiceEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VOICE).setPos(EntryModel.EntryPos.POS_RIGHT)
                                .setThemeImageName("suggestionVoiceButton")
                                .setThemeImageId(R.drawable.ic_keyboard_bar_vioce)
                                .setThemeBackground("suggestionMenuKeyBackground").builder();
                    }
                    // placed right after the more-option entry
                    entries.add(1, voiceEntry);
                    break;
                // In mode 3 the alternate list has no voice entry.
                case 3:
                    break;
                default:
                    if (voiceEntry == null) {
                        voiceEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VOICE).setPos(EntryModel.EntryPos.POS_RIGHT)
                                .setThemeImageName("suggestionVoiceButton")
                                .setThemeImageId(R.drawable.ic_keyboard_bar_vioce)
                                .setThemeBackground("suggestionMenuKeyBackground").builder();
                    }
                    entries.add(voiceEntry);
                    break;
            }

            // Here FB is appended in addition to any voice entry, unlike the main list where the
            // two are exclusive.
            if (DeviceUtils.isFbEnabled()) {
                if (fbEntry == null) {
                    fbEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_FB)
                            .setPos(EntryModel.EntryPos.POS_RIGHT)
                            .setThemeImageId(R.drawable.kika_fb_gif_ic_gif).builder();
                }
                entries.add(fbEntry);
            }
        }

        // Lite mode ends the list with the hide entry.
        if (FeatureFlags.liteMode) {
            if (hideEntry == null) {
                hideEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_HIDE).setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setThemeImageId(R.drawable.btn_hide)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }

            entries.add(hideEntry);
        }

        return entries;
    }

    /**
     * Builds the entries for the suggestion strip. When FB is enabled, the word FB entry is the
     * only one added before drarino. Otherwise flash, close and voice are considered in that
     * order.
     */
    private static List<EntryModel> buildSuggestionEntries() {
        List<EntryModel> entries = new ArrayList<>();

        if (DeviceUtils.isFbEnabled()) {
            if (wordFbEntry == null) {
                wordFbEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_WORD_FB)
                        .setThemeImageId(R.drawable.kika_fb_gif_ic_gif).setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setThemeBackground("suggestionMenuKeyBackground").builder();
            }
            entries.add(wordFbEntry);
        } else {
            // hasBoard is true only when the board input module exists and its function strip
            // shows its extra part or is expanded. A null module gives false.
            BoardInputModule bim = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
            boolean hasBoard = bim != null && (bim.getFunctionStripView().isExtraShown() || bim.getFunctionStripView().isExpanded());
            boolean hasFlash = false;
            // The flash entry needs FlashPopManager to be ready, plus either the remote key set to
            // "1" or the flash pop not marked closed in FeatureFlags.
            if (("1".equals(RemoteConfig.getInstance().getString("close_flash_pop_show", "0")) || !FeatureFlags.flashPopClosed)
                    && FlashPopManager.getInstance().isReady()) {
                hasFlash = true;
                if (suggestWordFlashPopEntry == null) {
                    suggestWordFlashPopEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_SUGGEST_WORD_FLASH_POP)
                            .setPos(EntryModel.EntryPos.POS_RIGHT)
                            .setThemeImageId(R.drawable.fpopup_ic_flash_white)
                            .setThemeBackground("suggestionMenuKeyBackground")
                            .builder();
                }
                entries.add(suggestWordFlashPopEntry);
            }
            // fill counts the entries added in this branch: one for flash and one for close. For
            // example, with flash ready and the close key left at "0", fill is 1, so no voice
            // entry is added.
            int fill = 0;
            if (hasFlash)
                fill++;
            // The close entry needs the remote key to be "1" and no extra or expanded function
            // strip on the board.
            if ("1".equals(RemoteConfig.getInstance().getString("close_suggestion_word", "0")) && !hasBoard) {
                if (closeSuggestionEntry == null) {
                    closeSuggestionEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_CLOSE_SUGGESTION)
                            .setPos(EntryModel.EntryPos.POS_LEFT)
                            .setThemeImageId(R.drawable.ic_keyboard_suggestedwords_close)
                            .setThemeBackground("suggestionMenuKeyBackground")
                            .builder();
                }
                entries.add(closeSuggestionEntry);
                fill++;
            }

            // the voice entry only takes the slot when nothing else was added
            if (fill < 1 && VoiceKeyGate.isVoiceKeyEnabled()) {
                if (voiceSuggestionEntry == null) {
                    voiceSuggestionEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VOICE_SUGGESTION)
                            .setPos(EntryModel.EntryPos.POS_RIGHT)
                            .setThemeImageId(R.drawable.ic_keyboard_bar_vioce)
                            .setThemeBackground("suggestionMenuKeyBackground")
                            .builder();
                }
                entries.add(voiceSuggestionEntry);
            }
        }



        // The drarino suggestion entry comes after any FB, flash, close or voice entry, so it is
        // always last in the list.
        if (DrarinoHelper.isDrarinoEnabled()) {
            // The drarino model is cached on first use even when the availability check below
            // keeps it out of the list.
            if (drarinoSuggestionEntry == null) {
                drarinoSuggestionEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_DRARINO_SUGGESTION)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setSupportTheme(false).setCustomViewId(R.layout.drarino_entry).builder();
            }
            // The entry is unavailable while KeyboardStats reports the top entry shown or the
            // strip enabled; only when both are false is it added.
            boolean isAvailable = !(KeyboardStats.getInstance().isTopEntryShown() || KeyboardStats.getInstance().isStripEnabled());


            if (isAvailable) {
                entries.add(drarinoSuggestionEntry);
            }
        }

        return entries;
    }

    /**
     * Compact strip list used while the entry state is active. Modes 1, 2 and 3 return an empty
     * list. Any other mode returns just the voice suggestion entry, if the voice key is enabled.
     */
    private static List<EntryModel> buildCompactEntries() {
        List<EntryModel> entries = new ArrayList<>();
        switch (KeyboardStats.getInstance().getEntryMode()) {
            case 1:

                break;
            case 2:
                break;
            case 3:

                break;
            default:
                if (VoiceKeyGate.isVoiceKeyEnabled()) {
                    // This shares the voiceSuggestionEntry cache with buildSuggestionEntries but
                    // sets no position. The cached instance therefore keeps the settings of
                    // whichever method built it first.
                    if (voiceSuggestionEntry == null) {
                        voiceSuggestionEntry = new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VOICE_SUGGESTION)
                                .setThemeImageId(R.drawable.ic_keyboard_bar_vioce)
                                .setThemeBackground("suggestionMenuKeyBackground").builder();
                    }
                    entries.add(voiceSuggestionEntry);
                }
                break;
        }
        return entries;
    }
}
