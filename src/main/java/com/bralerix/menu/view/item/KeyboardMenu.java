/*
 * Builds the keyboard's drop-down menu as an ordered list of cards and holds the popups those
 * cards open. buildMenuItems first creates each candidate card, skipping some by feature flags,
 * remote config or MauiManager readiness, and stores it in a map keyed by name. It then walks one
 * of the key arrays and keeps only keys present in the map, so the array fixes the order and the
 * map fixes which cards are available. Card clicks call the private helpers here, which hide the
 * soft input, start activities through the application context, toggle a shared popup inside
 * container, or dismiss the BOARD_MENU module. Push-driven red points and menu analytics meet in
 * markPendingAction and logMenuEvent.
 */
package com.bralerix.menu.view.item;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.drarino.flags.FeatureFlags;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.event.data.EventData;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.DailyStateHelper;
import com.bralerix.manager.MauiManager;
import com.bralerix.menu.view.item2.AnimatedMenuItem;
import com.bralerix.menu.view.item2.AnimatedMenuItemBuilder;
import com.bralerix.menu.view.item.model.BasicMenuItem;
import com.bralerix.menu.view.item2.MenuCard;
import com.bralerix.menu.view.item2.MenuItemBuilder;
import com.bralerix.menu.view.item2.SoundMenuItem;
import com.bralerix.menu.view.item2.SoundMenuItemBuilder;
import com.bralerix.menu.view.item2.SwitchMenuItem;
import com.bralerix.menu.view.pop.PopItemHandler;
import com.bralerix.menu.view.pop.impl.ClipboardMenuPopup;
import com.bralerix.menu.view.pop.popup.GridPopupItem;
import com.bralerix.menu.view.pop.popup.ItemMenuPopup;
import com.bralerix.menu.view.pop.popup.SelectorMenuPopup;
import com.bralerix.menu.view.pop.popup.SoundMenuPopup;
import com.bralerix.menu.view.pop.popup.ThemeMenuPopup;
import com.bralerix.modularization.CoolFont;
import com.bralerix.popup.PopupManager;
import com.bralerix.popup.ResizePopup;
import com.bralerix.pushmsg.PushMessageUtils;
import com.bralerix.themecreator.ThemeCreatorActivity;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.Sticker2PopupSettingActivity;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util.LocationFetcher;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves one container. The popup fields and the location flag live on the instance,
 * so cards built by repeated buildMenuItems calls share them.
 */
public class KeyboardMenu {
    /**
     * Key order for the compact menu, used when FeatureFlags.simpleMenu is set. Location never
     * appears in this menu, because it is not listed here and the late insertion runs only for the
     * full menu.
     */
    private static final String[] shortMenuKeys = {"language", "theme", "layout", "size", "setting", "clipboard", "selector", "vibrate"};
    private static final String[] extendedMenuKeys = {"force_update", "theme", "cool_font", "style", "magic_text", "customized", "clipboard", "selector", "auto_correct", "layout", "size", "setting", "location", "switch_to", "like_us", "sticker2_pop", "anonymous_mode", "vibrate", "sound", "dango", "pa_menu"};
    /**
     * Key order for the full menu. Keys that buildMenuItems never puts in the map, such as
     * magic_text or dango, are dropped by the containsKey check. Location is absent here and is
     * inserted after the loop at a fixed index.
     */
    private static final String[] fullMenuKeys = {"force_update", "theme", "cool_font", "vip", "style", "game", "magic_text", "customized", "sound_store", "clipboard", "selector", "auto_correct", "setting", "layout", "size", "launcher", "switch_to", "like_us", "sticker2_pop", "anonymous_mode", "vibrate", "sound", "dango",  "pa_menu"};
    /**
     * Remote config key: when its string value is "1", the full menu swaps the style and location
     * cards.
     */
    private final String swapLocationEmojiKey = "ab_swap_location_emoji";
    /**
     * Host view that every popup is shown in and dismissed from; it is set once by the
     * constructor.
     */
    private ViewGroup container;
    /**
     * True from the start of a location fetch until its callback runs, so repeated taps on the
     * location card do not start a second fetch.
     */
    private boolean locationRequesting;

    /**
     * One popup per card, created with the menu and reused. Each click checks isShowing to choose
     * between show and dismiss, so the same instance must handle both.
     */
    protected PopItemHandler themePop = new ThemeMenuPopup();
    protected PopItemHandler stylePop = new GridPopupItem();
    protected PopItemHandler soundPop = new SoundMenuPopup();
    protected PopItemHandler clipboardPop = new ClipboardMenuPopup();
    protected PopItemHandler selectorPop = new SelectorMenuPopup();
    protected PopItemHandler layoutPop = new ItemMenuPopup();
    /**
     * Stays null until the first cool-font click, which fetches it from the CoolFont singleton;
     * that card exists only when CoolFont.isSupport() is true.
     */
    protected PopItemHandler coolFontPop;

    public KeyboardMenu(ViewGroup container) {
        this.container = container;
    }

    // Returns pubId and hides the red point if the push message was waiting for the user, else -1
    private int markPendingAction(BasicMenuItem item, PushMessageUtils.PushMessage message, int pubId) {
        // -1 means no push attribution, so logMenuEvent will log a plain event.
        int redId = -1;
        if (PushMessageUtils.getStatus(message) == 1) {
            redId = pubId;
            // Status 2 marks the push as consumed, so a second click returns -1. Example: with
            // status 1 and pubId 7, the first click returns 7 and the next click returns -1.
            PushMessageUtils.setStatus(message, 2);
            item.setRedPointVisible(false);
        }
        return redId;
    }

    /**
     * Same rule as the BasicMenuItem overload, needed because the animated theme card is a
     * separate item type.
     */
    private int markPendingAction(AnimatedMenuItem item, PushMessageUtils.PushMessage message, int pubId) {
        int redId = -1;
        if (PushMessageUtils.getStatus(message) == 1) {
            redId = pubId;
            PushMessageUtils.setStatus(message, 2);
            item.setRedPointVisible(false);
        }
        return redId;
    }

    /**
     * Opens the sticker popup settings screen. The activity starts only when a LatinIME instance
     * exists, after the soft input is hidden; the board menu is dismissed either way.
     */
    private void openStickerSettings() {
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_menu_setting", "pref_sticker2_suggestion_new", "item");
        Intent mainPrefIntent = Sticker2PopupSettingActivity.newIntent(AppContext.getContext());
        if (LatinIME.getInstance() != null) {
            LatinIME.getInstance().getSoftInputController().hideSoftInput(0, null);
            AppContext.getContext().startActivity(mainPrefIntent);
        }
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
    }

    /**
     * Shared by the card listeners here and by the action classes in this package. A pubId of -1
     * logs a plain item event; any other value adds the push=1 field, so passing the result of
     * markPendingAction attributes a click to a push.
     */
    void logMenuEvent(Context context, String name, int pubId) {
        if (pubId == -1) {
            TraceLogger.logEvent(context, "keyboard_menu_setting", name, "item");
        } else {
            TraceLogger.logEventWithField(context, "keyboard_menu_setting", name, "item", "push", "1");
        }
    }

    /**
     * Opens the keyboard settings page of NavigationActivity with the drawer extra set.
     */
    private void openSettings() {
        Intent mainPrefIntent = NavigationActivity.createIntent(AppContext.getContext(), "keyboard_setting");
        // NEW_TASK is required because the start goes through the application context rather than
        // an activity. CLEAR_TOP brings an existing NavigationActivity forward and closes the
        // activities above it.
        mainPrefIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainPrefIntent.putExtra("ACTION_OPEN_DRAWER", true);
        // The activity starts only when a soft input controller exists, but the trace and the menu
        // dismissal run regardless.
        if (LatinIME.getInstance().getSoftInputController() != null) {
            LatinIME.getInstance().getSoftInputController().hideSoftInput(0, null);
            AppContext.getContext().startActivity(mainPrefIntent);
        }
        TraceLogger.logTrace(AppContext.getContext(), "keyboard_menu_setting", "settings", "item");
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
    }

    /**
     * Shares the user's location as text sent to the current field. Three gates run in order:
     * location permission, GPS switched on, and no fetch already running. Failing any gate returns
     * without fetching, and a later tap runs all three checks again.
     */
    private void requestLocation(final Context context) {
        // Either fine or coarse permission is enough; a request for both is made only when neither
        // is held.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    context.getString(R.string.permission_rationale_gps_content),
                    AppContext.getContext().getString(R.string.permission_guide_title));
            return;
        }
        // When GPS is off, ensureGpsEnabled also sends the user to the system settings before this
        // returns.
        if(!ensureGpsEnabled()) {
            return;
        }
        if (locationRequesting) {
            return;
        }
        // Set before fetching and cleared on every callback path, including the early return when
        // no keyboard view is left.
        locationRequesting = true;
        KeyboardUiUtil.showStringToast(R.string.location_fetching, Toast.LENGTH_SHORT);
        LocationFetcher fetcher = new LocationFetcher(context, new LocationFetcher.Callback() {
            @Override
            public void onSuccess(String geoString) {
                KeyboardView keyboard = KeyboardUiUtil.getKeyboardView();
                // The keyboard may have closed while the fetch ran; the flag is still cleared so
                // later taps work.
                if (keyboard == null) {
                    locationRequesting = false;
                    return;
                }
                TraceLogger.logTraceExtras(AppContext.getContext(), "loc_permission", "share", "event", null);
                AnalyticsManager.getInstance().logEventWithFlags(
                        "loc_permission_share", (Bundle) null, 2);
                // The geo string goes through the keyboard's action listener, the same path typed
                // text takes.
                keyboard.getActionListener().sendText(geoString);
                locationRequesting = false;
            }
            @Override
            public void onFailure() {
                // The failure toast is shown only while the soft input controller exists; the
                // in-flight flag is always reset.
                locationRequesting = false;
                if (LatinIME.getInstance().getSoftInputController() != null) {
                    KeyboardUiUtil.showStringToast(R.string.location_fail, Toast.LENGTH_SHORT);
                }
                TraceLogger.logTraceExtras(AppContext.getContext(), "loc_permission", "failed", "event", null);
                AnalyticsManager.getInstance().logEventWithFlags(
                        "loc_permission_failed", (Bundle) null, 2);
            }
        });
        fetcher.fetch();
    }

    /**
     * Opens the resize popup anchored to the keyboard view. With no window token the view is not
     * attached, so the method returns without logging or dismissing the menu.
     */
    private void showSizePopup() {
        final View keyboard = KeyboardUiUtil.getKeyboardView();
        if (keyboard == null || keyboard.getWindowToken() == null) {
            return;
        }
        ResizePopup p = new ResizePopup(LatinIME.getInstance(), keyboard);
        PopupManager.getInstance().show(keyboard, p);
        TraceLogger.logTrace(AppContext.getContext(), "keyboard_menu_setting", "size", "item");
        // The board menu is dismissed only after the popup has been handed to PopupManager.
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
    }

    /**
     * Lists partner apps in a dialog. Each choice launches the app if it is installed and
     * otherwise opens its store page.
     */
    private void showPartnerAppsDialog(Context context) {
        // names and packageNames are parallel arrays: the dialog's which index picks the package,
        // so both must keep the same length and order.
        String[] names = {"Partner Theme"};
        final String[] packageNames = {"com.example.keyboard.theme.partner"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, and that case falls back to the store.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageNames[which]);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    AppStoreUtils.openAppStore(context, packageNames[which]);
                }
                dialog.dismiss();
            }
        }).setTitle("Partner Apps").create();
        // The dialog is built first but is shown only when the keyboard view has a window token,
        // because the dialog is attached to that window.
        KeyboardView keyboard = KeyboardUiUtil.getKeyboardView();
        if (keyboard == null) {
            return;
        }
        IBinder windowToken = keyboard.getWindowToken();
        if (windowToken == null) {
            return;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A keyboard service has no activity window, so the dialog borrows the keyboard's token
        // and is typed as an attached dialog; without a valid token the system refuses to add the
        // dialog window.
        lp.token = windowToken;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    /**
     * Returns true only when the location manager exists and the GPS provider is on. When GPS is
     * off, it shows a toast, opens the location source settings, falls back to the general
     * settings screen if that start throws, and returns false. A missing manager returns false
     * with no prompt.
     */
    private boolean ensureGpsEnabled() {
        LocationManager manager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                return true;
            }
            Toast.makeText(AppContext.getContext(), R.string.gps_setting, Toast.LENGTH_LONG).show();
            try {
                Intent locationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK is needed because the start uses the application context.
                locationSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(locationSettings);
            } catch (Exception ex) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                ex.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * Opens the language chooser with the drawer extra. As with sticker settings, the start is
     * skipped without a LatinIME instance, but the board menu is still dismissed.
     */
    private void openLanguageChooser() {
        Intent intent = LanguageChooserActivity.createIntent(AppContext.getContext());
        intent.putExtra("ACTION_OPEN_DRAWER", true);
        if (LatinIME.getInstance() != null) {
            LatinIME.getInstance().getSoftInputController().hideSoftInput(0, null);
            AppContext.getContext().startActivity(intent);
        }
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
    }

    /**
     * Builds the cards for the current state and returns them in display order. Each call creates
     * fresh cards and listeners, but the listeners share this object's popups and location flag.
     * pubId is read once here and captured by every push-aware card, so a stored value that
     * changes later is seen only on the next build.
     */
    public ArrayList<MenuCard> buildMenuItems(final Context context) {
        final Map<String, MenuCard> map = new HashMap<>();
        // pub_id defaults to -1, which logMenuEvent treats as no push.
        final int pubId = PrefUtils.getInt(context, "pub_id", -1);

        MenuCard langMenu = new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.subtype_locale))
                .setIconRes(R.drawable.menu_icon_language)
                .setClickListener(new BasicMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(BasicMenuItem item) {
                        openLanguageChooser();
                    }
                })
                .build();
        // Only the compact key list contains language, so this card never shows in the full menu.
        map.put("language", langMenu);

        // Built only while an upgrade is forced. Its red point is always on and is not tied to a
        // push message.
        if (DailyStateHelper.isForceUpgrade(context)) {
            MenuCard forceUpdateMenu = new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.update))
                    .setIconRes(R.drawable.menu_icon_update)
                    .setRedPointVisible(true)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            AppStoreUtils.openAppStore(context, AppStoreUtils.buildReferralUrl("utm_source%3Dkeyboard_menu", "com.example.coolkeyboard.emoji"));
                            TraceLogger.logEvent(context, "keyboard_menu_setting", "update", "item");
                        }
                    })
                    .build();
            map.put("force_update", forceUpdateMenu);
        }

        // The theme card is the only animated item here. Its click toggles the theme popup and
        // consumes the RD_KB_THEME push.
        final AnimatedMenuItem themeMenu = new AnimatedMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.edit_tool_bar_theme))
                .setIconRes(R.drawable.menu_icon_theme)
                .setPushMessage(PushMessageUtils.PushMessage.RD_KB_THEME)
                .setAnimation(AnimatedMenuItem.AnimationType.HEART_BEAT)
                .setClickListener(new AnimatedMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(AnimatedMenuItem item) {
                        // Toggle: a second tap on the card closes the popup it opened. Logging
                        // runs on both paths.
                        if (themePop.isShowing()) {
                            themePop.dismiss(container);
                        } else {
                            themePop.show(context, container, R.id.tab_animation_container, item.getTitle());
                        }
                        // markPendingAction runs on every click, but only the first click while
                        // the push is pending returns pubId.
                        logMenuEvent(context, "theme", markPendingAction(item, PushMessageUtils.PushMessage.RD_KB_THEME, pubId));
                    }
                })
                .build();
        map.put("theme", themeMenu);

        // Built only when CoolFont reports support; the popup itself is fetched lazily on the
        // first click.
        if (CoolFont.isSupport()) {
            MenuCard coolFontMenu = new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.cool_font_entry))
                    .setIconRes(R.drawable.menu_icon_cool_font)
                    .setPushMessage(PushMessageUtils.PushMessage.RD_MENU_COOLFONT)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            if (coolFontPop == null) {
                                coolFontPop = CoolFont.getInstance().getCoolFontPop();
                            }
                            if (coolFontPop.isShowing()) {
                                coolFontPop.dismiss(container);
                            } else {
                                coolFontPop.show(context, container, R.id.tab_animation_container, item.getTitle());
                            }
                            logMenuEvent(context, "cool_font", markPendingAction(item, PushMessageUtils.PushMessage.RD_MENU_COOLFONT, pubId));
                        }
                    })
                    .build();
            map.put("cool_font", coolFontMenu);
        }

        // Emoji style needs the feature flag and requires MauiManager not to be ready. Its clicks
        // log under the name emoji, not style.
        if (FeatureFlags.emojiStyleEnabled && !MauiManager.getInstance().isMauiReady()) {
            MenuCard styleMenu = new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.menu_emoji_style))
                    .setIconRes(R.drawable.menu_icon_emoji)
                    .setPushMessage(PushMessageUtils.PushMessage.RD_MENU_STYLE)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            if (stylePop.isShowing()) {
                                stylePop.dismiss(container);
                            } else {
                                stylePop.show(context, container, R.id.tab_animation_container, item.getTitle());
                            }
                            logMenuEvent(context, "emoji", markPendingAction(item, PushMessageUtils.PushMessage.RD_MENU_STYLE, pubId));
                        }
                    })
                    .build();
            map.put("style", styleMenu);
        }

        // Withheld while Maui is ready, like the style and layout cards.
        if (!MauiManager.getInstance().isMauiReady()) {
            MenuCard customizedMenu = new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.customized))
                    .setIconRes(R.drawable.menu_icon_customized)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            // The creator activity starts even when no soft input controller
                            // exists; only the hide step is skipped.
                            if (LatinIME.getInstance().getSoftInputController() != null) {
                                LatinIME.getInstance().getSoftInputController().hideSoftInput(0, null);
                            }
                            Intent intent = ThemeCreatorActivity.createSourceIntent(context, "keyboard");
                            // Started through the caller's context with NEW_TASK and CLEAR_TOP.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            logMenuEvent(context, "customized_theme", -1);
                        }
                    })
                    .build();
            map.put("customized", customizedMenu);
        }

        // The sound card uses its own item type, with a visibility callback and a separate click
        // callback interface.
        SoundMenuItem soundStoreMenu = new SoundMenuItemBuilder()
                .setText(context.getResources().getString(R.string.menu_sound))
                .setIconResId(R.drawable.menu_icon_sound_off)
                .setRedPointResId(R.drawable.menu_sound_update)
                .setVisibilityCondition(new SoundMenuItem.VisibilityCondition() {
                    @Override
                    public boolean isVisible() {
                        // Each visibility check also records that the menu was shown, so
                        // evaluating isVisible has a side effect even when it returns false.
                        SoundMenuPopup.markMenuShown();
                        return SoundMenuPopup.isWithinTrialPeriod();
                    }
                })
                .setCallback(new SoundMenuItem.ClickCallback() {
                    @Override
                    public void onClick(SoundMenuItem item) {
                        if (soundPop.isShowing()) {
                            soundPop.dismiss(container);
                        } else {
                            // Unlike the other popup cards, events are logged only when the popup
                            // opens, not when it is dismissed.
                            soundPop.show(context, container, R.id.tab_animation_container, item.getText());
                            TraceLogger.logTraceExtras(context, "keyboard_menu_setting", "sound", "item", null);
                            AnalyticsManager.getInstance().logEventWithFlags("keyboard_menu_setting_sound", (Bundle) null, 2);
                        }
                    }
                })
                .build();
        map.put("sound_store", soundStoreMenu);

        MenuCard clipboardMenu = new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.clip_board))
                .setIconRes(R.drawable.menu_icon_clipboard)
                .setClickListener(new BasicMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(BasicMenuItem item) {
                        if (clipboardPop.isShowing()) {
                            clipboardPop.dismiss(container);
                        } else {
                            clipboardPop.show(context, container, R.id.tab_animation_container, item.getTitle());
                        }
                        // Clipboard and selector clicks never carry push attribution.
                        logMenuEvent(context, "clip_board", -1);
                    }
                })
                .build();
        map.put("clipboard", clipboardMenu);

        MenuCard selectorMenu = new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.edit_tool_bar_selector))
                .setIconRes(R.drawable.menu_icon_selector)
                .setClickListener(new BasicMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(BasicMenuItem item) {
                        if (selectorPop.isShowing()) {
                            selectorPop.dismiss(container);
                        } else {
                            selectorPop.show(context, container, R.id.tab_animation_container, item.getTitle());
                        }
                        logMenuEvent(context, "selector", -1);
                    }
                })
                .build();
        map.put("selector", selectorMenu);

        MenuCard settingContent = new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.spoken_description_settings))
                .setIconRes(R.drawable.menu_icon_setting)
                .setClickListener(new BasicMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(BasicMenuItem item) {
                        openSettings();
                    }
                })
                .build();
        map.put("setting", settingContent);

        // Auto correction is a switch whose on state means any stored threshold other than the off
        // index.
        MenuCard autoCorrectMenu = new SwitchMenuItem.SwitchMenuItemBuilder(context)
                .setTitle(context.getResources().getString(R.string.auto_correction))
                .setOnIconResId(R.drawable.menu_icon_autocorrection)
                .setOffIconResId(R.drawable.menu_icon_autocorrection)
                .setCheckedProvider(new SwitchMenuItem.CheckedProvider() {
                    @Override
                    public boolean isChecked() {
                        // The stored threshold is compared with the off index string, and the
                        // modest index is the default when none is stored. Example: a stored
                        // modest index makes the switch checked; a stored off index makes it
                        // unchecked.
                        String offLevel = AppContext.getContext().getResources().getString(R.string.auto_correction_threshold_mode_index_off);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
                        Resources resources = AppContext.getContext().getResources();
                        String defaultLevel = KeyboardSettings.getAutoCorrectionThresholdValue(sp, resources.getString(R.string.auto_correction_threshold_mode_index_modest));
                        return !defaultLevel.equals(offLevel);
                    }
                })
                .setSwitchListener(new SwitchMenuItem.SwitchListener() {
                    @Override
                    public void onSwitch(SwitchMenuItem item) {
                        String defaultLevel;
                        // isChecked is used as the state to apply. On restores the level kept
                        // under previous_auto_correct_status, or modest if none is stored; off
                        // writes the off index.
                        if(item.isChecked()) {
                            String modestLevel = AppContext.getContext().getResources().getString(R.string.auto_correction_threshold_mode_index_modest);
                            defaultLevel = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getString("previous_auto_correct_status", modestLevel);
                        } else {
                            defaultLevel = AppContext.getContext().getResources().getString(R.string.auto_correction_threshold_mode_index_off);
                        }
                        // The preference is written before resetSettingsCache, so the settings
                        // service reloads the new threshold instead of a cached one.
                        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit().putString("auto_correction_threshold", defaultLevel).apply();
                        ((KeyboardSettings)ServiceManager.getService(ServiceType.SERVICE_SETTING)).resetSettingsCache();

                        EventData.EventExtras extras = EventData.newExtra();
                        // A status of 1 means switched on and 0 means switched off.
                        extras.put("status", item.isChecked() ? "1" : "0");
                        TraceLogger.logTrace(context, "keyboard_menu_setting", "auto_correct_keyboard", "item", extras);
                    }
                })
                .build();
        map.put("auto_correct", autoCorrectMenu);

        // Layout is withheld while Maui is ready and, unlike most cards, logs nothing on click.
        if (!MauiManager.getInstance().isMauiReady()) {
            MenuCard layoutMenu = new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.layout))
                    .setIconRes(R.drawable.menu_icon_layout)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            if (layoutPop.isShowing()) {
                                layoutPop.dismiss(container);
                            } else {
                                layoutPop.show(context, container, R.id.tab_animation_container, item.getTitle());
                            }
                        }
                    })
                    .build();
            map.put("layout", layoutMenu);
        }

        // Size delegates to showSizePopup, which does its own logging and menu dismissal.
        MenuCard sizeMenu = new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.edit_tool_bar_size))
                .setIconRes(R.drawable.menu_icon_size)
                .setClickListener(new BasicMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(BasicMenuItem item) {
                        showSizePopup();
                    }
                })
                .build();
        map.put("size", sizeMenu);

        // Built only behind the location feature flag. Location is in neither key list, so it
        // reaches the result only through the insertion after the loop.
        if (FeatureFlags.locationEnabled) {
            // A remote value of "0", which is also the default, picks icon a; any other string
            // picks icon b. The value is captured so click events report which icon was shown.
            final String iconType = RemoteConfig.getInstance().getString("menu_icon_location", "0");
            int iconRes = "0".equals(iconType)
                    ? R.drawable.menu_icon_location_a
                    : R.drawable.menu_icon_location_b;
            MenuCard locationMenu = new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.location_title))
                    .setIconRes(iconRes)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            // Logs the plain menu trace and a separate icon-click event with the
                            // icon type, then starts the location flow.
                            TraceLogger.logTrace(context, "keyboard_menu_setting", "location", "item");
                            EventData.EventExtras extras = new EventData.EventExtras();
                            extras.put("iconType", iconType);
                            TraceLogger.logTraceExtras(AppContext.getContext(), "loc_icon", "click", "event", extras);
                            AnalyticsManager.getInstance().logEventWithFlags(
                                    "loc_icon_click",
                                    extras.getBundle(),
                                    2
                            );
                            requestLocation(context);
                        }
                    })
                    .build();
            map.put("location", locationMenu);
        }

        // While Maui is ready, a switch-to card is added and the style, customized and layout
        // cards are withheld. Its appearance is logged at build time, not on click.
        if(MauiManager.getInstance().isMauiReady()) {
            MenuCard ikeyboardMenu = new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.english_ime_name))
                    .setIconRes(R.mipmap.ic_launcher)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            MauiManager.getInstance().showWidget();
                            EventData.EventExtras extras = EventData.newExtra();
                            extras.put("switch_to", "default");
                            TraceLogger.logTrace(context, "keyboard_menu_setting", "switch_keyboard", "item", extras);
                        }
                    })
                    .build();
            map.put("switch_to", ikeyboardMenu);
            TraceLogger.logEvent(context, "keyboard_menu_setting", "maui", "show");
        } else {
            FeatureFlags.launcherEnabled.booleanValue();
        }

        MenuCard stickerPopupMenu = new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.sticker_menu_name))
                .setIconRes(R.drawable.menu_icon_sticker2_pop_on)
                .setClickListener(new BasicMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(BasicMenuItem item) {
                        openStickerSettings();
                    }
                })
                .build();
        map.put("sticker2_pop", stickerPopupMenu);

        // setSettingKey names the stored preference. The checked state comes from the settings
        // service, and a switch writes the item's new state back to it.
        MenuCard vibrateMenu = new SwitchMenuItem.SwitchMenuItemBuilder(context)
                .setTitle(context.getResources().getString(R.string.vibrate))
                .setOnIconResId(R.drawable.menu_icon_vibrate_on)
                .setOffIconResId(R.drawable.menu_icon_vibrate_off)
                .setSettingKey("vibrate_on")
                .setCheckedProvider(new SwitchMenuItem.CheckedProvider() {
                    @Override
                    public boolean isChecked() {
                        return ((KeyboardSettings)ServiceManager.getService(ServiceType.SERVICE_SETTING)).isVibrateOn();
                    }
                })
                .setSwitchListener(new SwitchMenuItem.SwitchListener() {
                    @Override
                    public void onSwitch(SwitchMenuItem item) {
                        ((KeyboardSettings)ServiceManager.getService(ServiceType.SERVICE_SETTING)).setVibrateOn(item.isChecked());
                    }
                })
                .build();
        map.put("vibrate", vibrateMenu);

        // The partner apps card exists only behind its feature flag; its title is a fixed string,
        // not a resource.
        if (FeatureFlags.partnerAppsEnabled) {
            MenuCard partnerAppsMenu = new MenuItemBuilder()
                    .setTitle("Partner Apps")
                    .setIconRes(R.drawable.menu_icon_pa)
                    .setClickListener(new BasicMenuItem.ClickListener() {
                        @Override
                        public void onItemClick(BasicMenuItem item) {
                            showPartnerAppsDialog(context);
                        }
                    })
                    .build();
            map.put("pa_menu", partnerAppsMenu);
        }

        // The vip, game and like_us cards are built on every call with no condition. Vip and
        // like_us delegate to action classes in this package, which log through logMenuEvent.
        map.put("vip", new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.vip_square))
                .setIconRes(R.drawable.menu_icon_vip)
                .setClickListener(new VipMenuAction(this, context))
                .build());
        map.put("game", new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.menu_game))
                .setIconRes(R.drawable.icon_menugame_default)
                .setClickListener(new BasicMenuItem.ClickListener() {
                    @Override
                    public void onItemClick(BasicMenuItem item) {
                        // Game opens the extra games module first, then dismisses the board menu.
                        KeyboardUiUtil.showModule(ModuleType.EXTRA_MENU_GAMES, null);
                        logMenuEvent(context, "game", -1);
                        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
                    }
                })
                .build());
        map.put("like_us", new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.like_us))
                .setIconRes(R.drawable.menu_icon_like_us)
                .setClickListener(new FacebookMenuAction(this, context))
                .build());

        // The launcher card appears only when the remote int is exactly 1; the default of 0 leaves
        // it out.
        int launcherIconRemoteConfig = RemoteConfig.getInstance().getInt("Menu_Launcher_icon", 0);
        if(launcherIconRemoteConfig == 1) {
            RemoteConfig.getInstance().getInt("App_store_Launcher_tab", 0);
            map.put("launcher", new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.title_launcher))
                    .setIconRes(R.drawable.menu_icon_launcher)
                    .setClickListener(new LauncherMenuAction(this, context))
                    .build());
        }

        ArrayList<MenuCard> items = new ArrayList<>();
        String[] keys;
        // simpleMenu selects the compact order; otherwise the full order is used.
        if (FeatureFlags.simpleMenu) {
            keys = shortMenuKeys;
        } else {
            keys = fullMenuKeys;
        }

        // Computed once before the loop; an exact th locale drops auto correct from the list.
        boolean isThaiLanguage =  KeyboardUiUtil.isLocaleExact("th");

        for (String key : keys) {
            if(isThaiLanguage) {
                if (key.equals("auto_correct")) {
                    continue;
                }
            }

            // Keys without a built card are skipped, which is how flags and remote config remove
            // cards.
            if (!map.containsKey(key)) {
                continue;
            }
            items.add(map.get(key));
        }
        // Eleven cards are always present in the full list (theme, vip, game, sound_store,
        // clipboard, selector, setting, size, like_us, sticker2_pop, vibrate), so index 8 never
        // exceeds the list size. The slot counts cards already added: with only those cards plus
        // auto_correct, location lands between size and like_us.
        if (!FeatureFlags.simpleMenu && map.containsKey("location")) {
            // Example: with Maui not ready and no optional flags, the list begins theme, vip,
            // game, customized, sound_store, clipboard, selector, auto_correct, setting, so
            // location lands before setting. In a Thai locale auto_correct is gone and location
            // lands after setting instead.
            items.add(8, map.get("location"));
        }

        // In the full menu, when the remote value is "1" and both cards were built, style and
        // location trade positions.
        if (!FeatureFlags.simpleMenu && map.containsKey("location") && map.containsKey("style") &&
                "1".equals(RemoteConfig.getInstance().getString(swapLocationEmojiKey,"0"))) {
            // Both cards are in the list here, style from the key loop and location from the
            // insert above, so neither index is -1.
            Collections.swap(items, items.indexOf(map.get("style")), items.indexOf(map.get("location")));
        }
        return items;
    }
}
