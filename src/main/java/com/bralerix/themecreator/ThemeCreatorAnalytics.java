/*
 * Static helpers that report theme-creator user actions as analytics events. Most send one event
 * through TraceLogger. Several also send a Firebase Analytics event whose bundle repeats the
 * layout, item and operate type, and two go only to the app's analytics manager. Two static fields
 * carry state between calls: the last cropped background url, which the save-success event
 * reports, and a first-click flag that the next crop event reports and then clears.
 */
package com.bralerix.themecreator;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.themecreator.model.Background;
import com.bralerix.themecreator.model.ButtonItem;

public class ThemeCreatorAnalytics {
    /**
     * Set by logImageCropAction and cleared by the camera and gallery clicks, so it names a listed
     * background only when that was the last source picked. Null is reported as "own_pic".
     */
    private static String lastBackgroundUrl;
    /**
     * Armed through setFirstTimeClick and consumed by the first crop event that follows.
     */
    private static boolean firstTimeClick;

    /**
     * Sent only to the app's analytics manager as a device event, with the cost passed through
     * unchanged.
     */
    public static void logBitmapCost(long cost) {
        Bundle params = new Bundle();
        params.putLong("time_cost", cost);
        com.bralerix.manager.AnalyticsManager.getInstance().logDeviceEvent("adjust_bitmap", params);
    }

    /**
     * Reports the background the saved theme uses. A camera or gallery pick after the last crop
     * makes it "own_pic".
     */
    public static void logSaveSuccess(Application app) {
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        TraceLogger.logEventWithSource(app, "theme_customized_save", "success", "item",
                extras.put("url", lastBackgroundUrl == null ? "own_pic" : lastBackgroundUrl));
    }

    /**
     * Clears the remembered url because the background now comes from the user's own photo.
     */
    public static void logCameraClick(Application app) {
        lastBackgroundUrl = null;
        TraceLogger.logEventWithSource(app, "customized", "camera", "item");
    }

    /**
     * The status extra is "1" when a wallpaper is present and "0" otherwise.
     */
    public static void logWallpaperClick(Application app, boolean hasWallpaper) {
        TraceLogger.logEvent(app, "customized", "wallpaper_click", "page",
                EventTracker.newExtra().put("status", hasWallpaper ? "1" : "0"));
    }

    /**
     * Like the camera click, this forgets the remembered url.
     */
    public static void logGalleryClick(Application app) {
        lastBackgroundUrl = null;
        TraceLogger.logEventWithSource(app, "customized", "gallery", "item");
    }

    /**
     * Remembers the background url for a later save event and reports the first-click flag as it
     * stood before this call. After setFirstTimeClick(true), the first crop reports "true" and
     * later ones report "false" until the flag is set again. A null background throws before
     * anything is logged.
     */
    public static void logImageCropAction(Application app, Background background, String action) {
        lastBackgroundUrl = background.background;
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("url", background.background);
        extras.put("action", action);
        extras.put("first_time_click", String.valueOf(firstTimeClick));
        if (firstTimeClick) {
            firstTimeClick = false;
        }
        TraceLogger.logEvent(app, "ImageCrop", "activity", "item", extras);
    }

    /**
     * The destination string is the event's only extra.
     */
    public static void logThemeDestClick(Application app, String dest) {
        TraceLogger.logEvent(app, "theme", "customized", "page", EventTracker.newExtra().put("dest", dest));
    }

    /**
     * Call this before the crop screen's first action so that action is marked as the first.
     */
    public static void setFirstTimeClick(boolean firstTime) {
        firstTimeClick = firstTime;
    }

    public static void logSaveOk(Application app) {
        TraceLogger.logEvent(app, "theme_customized_save", "ok", "item");
    }

    /**
     * Sends the same action twice: once to TraceLogger with source, and once to Firebase with a
     * matching bundle. The blur, opacity and several later methods follow this pattern.
     */
    public static void logTextColorChange(Context context) {
        TraceLogger.logEventWithSource(context, "customized", "change_text_color", "event");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "customized");
        params.putString("item", "change_text_color");
        params.putString("operate_type", "event");
        analytics.logEvent("change_text_color", params);
    }

    /**
     * The page name becomes the event's item, with empty extras.
     */
    public static void logCustomizedPage(Application app, String page) {
        TraceLogger.logEvent(app, "customized", page, "page", EventTracker.newExtra());
    }

    public static void logBlurChange(Context context) {
        TraceLogger.logEventWithSource(context, "customized", "change_blur", "event");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "customized");
        params.putString("item", "change_blur");
        params.putString("operate_type", "event");
        analytics.logEvent("change_blur", params);
    }

    public static void logOpacityChange(Context context) {
        TraceLogger.logEventWithSource(context, "customized", "change_opacity", "event");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "customized");
        params.putString("item", "change_opacity");
        params.putString("operate_type", "event");
        analytics.logEvent("change_opacity", params);
    }

    /**
     * Goes to TraceLogger only; no Firebase event is sent for a blur slide.
     */
    public static void logBlurSlide(Context context) {
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("type", "blur");
        TraceLogger.logEvent(context, "custom_background", "slide", "show", extras);
    }

    /**
     * The mode string is passed through as the "mode" extra.
     */
    public static void logBackgroundShow(Application app, String event) {
        TraceLogger.logEvent(app, "customized", "background", "show", new EventTracker.EventExtras().put("mode", event));
    }

    /**
     * The font id and name go only to the TraceLogger event. The Firebase bundle carries just the
     * layout fields.
     */
    public static void logApplyFontInfo(Context context, String id, String text) {
        EventTracker.EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("id", id);
        eventExtras.put("name", text);
        TraceLogger.logEvent(context, "customized", "apply_font_info", "event", eventExtras);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "customized");
        params.putString("item", "apply_font_info");
        params.putString("operate_type", "event");
        analytics.logEvent("apply_font_info", params);
    }

    public static void logKeyboardPickup(Application app) {
        TraceLogger.logEventWithSource(app, "custom_background", "keyboard_pickup", "item");
    }

    /**
     * Uses the same Firebase event name as logButtonAdRequest. Only the layout value tells
     * background ad requests apart from button ad requests.
     */
    public static void logRequestAdLoad(Context context) {
        TraceLogger.logEventWithSource(context, "custom_background_unlock_ad", "send_request_to_load_ad", "event");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "custom_background_unlock_ad");
        params.putString("item", "send_request_to_load_ad");
        params.putString("operate_type", "event");
        analytics.logEvent("send_request_to_load_ad", params);
    }

    /**
     * Unlike the button unlock click, this one is not sent to Firebase.
     */
    public static void logBackgroundUnlockClick(Context context) {
        TraceLogger.logEventWithSource(context, "custom_background_unlock_ad", "click_unlock_button", "click");
    }

    public static void logFontInfoClick(Context context, String id, String text) {
        EventTracker.EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("id", id);
        eventExtras.put("name", text);
        TraceLogger.logEvent(context, "customized", "click_font_info", "event", eventExtras);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "customized");
        params.putString("item", "click_font_info");
        params.putString("operate_type", "event");
        analytics.logEvent("click_font_info", params);
    }

    public static void logHomeDiyClick(Application application) {
        TraceLogger.logEventWithSource(application, "home_online", "diy_click", "item");
    }

    /**
     * Unlike logBackgroundUnlockClick, this one also goes to Firebase, with operate type "click".
     */
    public static void logButtonUnlockClick(Context context) {
        TraceLogger.logEventWithSource(context, "custom_button_unlock_ad", "click_unlock_button", "click");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "custom_button_unlock_ad");
        params.putString("item", "click_unlock_button");
        params.putString("operate_type", "click");
        analytics.logEvent("click_unlock_button", params);
    }

    /**
     * Both events carry the button id, action and type. A null item throws before either event is
     * sent.
     */
    public static void logButtonClick(Context context, ButtonItem item, String action, String type) {
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("button_id", item.getId());
        extras.put("action", action);
        extras.put("type", type);
        TraceLogger.logEvent(context, "custom_button", "button_click", "click", extras);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "custom_button");
        params.putString("item", "button_click");
        params.putString("operate_type", "item");
        params.putString("button_id", item.getId());
        params.putString("action", action);
        params.putString("type", type);
        analytics.logEvent("button_click", params);
    }

    /**
     * The time is sent as a string extra under "time".
     */
    public static void logUnlockAdLoad(Context context, long timeCost) {
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("time", String.valueOf(timeCost));
        TraceLogger.logEvent(context, "custom_background_unlock_ad", "load_rewarded_video", "time", extras);
    }

    /**
     * Records that the customized page was opened, with a from=local field.
     */
    public static void logLocalPageOpen(Application application) {
        TraceLogger.logEventWithField(application, "theme", "customized", "page", "from", "local");
    }

    public static void logApplyButtonInfo(Context context, String id) {
        EventTracker.EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("id", id);
        TraceLogger.logEvent(context, "customized", "apply_button_info", "event", eventExtras);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "customized");
        params.putString("item", "apply_button_info");
        params.putString("operate_type", "event");
        analytics.logEvent("apply_button_info", params);
    }

    public static void logKeyboardPutaway(Context context) {
        TraceLogger.logEventWithSource(context, "custom_background", "keyboard_putaway", "item");
    }

    public static void logSaveShow(Application application) {
        TraceLogger.logEvent(application, "theme_customized_save", "show", "page");
    }

    /**
     * The background id is attached to both the TraceLogger and the Firebase event. logAdStarting
     * does the same for the start of the ad.
     */
    public static void logAdFinishing(Context context, String backgroundId) {
        EventTracker.EventExtras eventExtras = new EventTracker.EventExtras();
        eventExtras.put("background_id", backgroundId);
        TraceLogger.logEvent(context, "custom_background_unlock_ad", "on_ad_finishing", "event", eventExtras);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "custom_background_unlock_ad");
        params.putString("item", "on_ad_finishing");
        params.putString("operate_type", "event");
        params.putString("background_id", backgroundId);
        analytics.logEvent("on_ad_finishing", params);
    }

    public static void logAdStarting(Context context, String backgroundId) {
        EventTracker.EventExtras eventExtras = new EventTracker.EventExtras();
        eventExtras.put("background_id", backgroundId);
        TraceLogger.logEvent(context, "custom_background_unlock_ad", "on_ad_starting", "event", eventExtras);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "custom_background_unlock_ad");
        params.putString("item", "on_ad_starting");
        params.putString("operate_type", "event");
        params.putString("background_id", backgroundId);
        analytics.logEvent("on_ad_starting", params);
    }

    public static void logButtonAdRequest(Context context) {
        TraceLogger.logEventWithSource(context, "custom_button_unlock_ad", "send_request_to_load_ad", "event");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "custom_button_unlock_ad");
        params.putString("item", "send_request_to_load_ad");
        params.putString("operate_type", "event");
        analytics.logEvent("send_request_to_load_ad", params);
    }

    /**
     * Only the uri's scheme is recorded, not the full uri, and it is sent as a timed event with
     * the given interval. A null uri throws.
     */
    public static void logBitmapLoad(Uri uri, long interval) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.getScheme());
        com.bralerix.manager.AnalyticsManager.getInstance().logTimedEvent("theme_creator_load_bitmap", bundle, interval);
    }

    /**
     * As in logApplyButtonInfo, the id reaches TraceLogger only.
     */
    public static void logButtonInfoClick(Context context, String id) {
        EventTracker.EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("id", id);
        TraceLogger.logEvent(context, "customized", "click_button_info", "event", eventExtras);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("layout", "customized");
        params.putString("item", "click_button_info");
        params.putString("operate_type", "event");
        analytics.logEvent("click_button_info", params);
    }

    public static void logThemeDiyClick(Application application) {
        TraceLogger.logEventWithSource(application, "theme_online", "diy_click", "item");
    }

    /**
     * The exit pop's show and click events share a layout and differ only in the item name.
     */
    public static void logExitPopShow(Application application) {
        TraceLogger.logEventWithSource(application, "custom_exit_pop", "show", "item");
    }

    public static void logExitPopClick(Application application) {
        TraceLogger.logEventWithSource(application, "custom_exit_pop", "click", "item");
    }

}
