/*
 * Reports flash-popup statistics through TraceLogger. reportLoadStats reads GIF-search item-load
 * counters and averages kept in preferences. It logs them at most once per four-hour window and
 * then zeroes them. The two tag-match reporters log one of two events chosen by inputType, and the
 * group variant adds details of the group's first popup.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopup;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.request.RequestConfig;
import com.bralerix.util2.PrefUtils;

import java.util.concurrent.TimeUnit;

public class FlashStats {
    public static void reportLoadStats() {
        long now = System.currentTimeMillis();
        // The default of 0 means that, with no stored time, now minus 0 exceeds four hours, so the
        // first call always reports.
        long lastReportTime = PrefUtils.get(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_last_report_time", 0L);
        long interval = TimeUnit.HOURS.toMillis(4);
        // The check uses <=, so a call exactly 14,400,000 ms after the last report still returns
        // early. For example, a last report at time t and a call at t+3h skips everything.
        if (now - lastReportTime <= interval) {
            return;
        }
        int countSuccess = PrefUtils.get(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_count", 0);
        int countFail = PrefUtils.get(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_fail_count", 0);
        int countClose = PrefUtils.get(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_count", 0);
        int avgTimeSuccess = PrefUtils.get(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_avg_time", 0);
        int avgTimeClose = PrefUtils.get(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_avg_time", 0);
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("success_count", String.valueOf(countSuccess));
        extras.put("fail_count", String.valueOf(countFail));
        extras.put("close_count", String.valueOf(countClose));
        extras.put("success_avg_time", String.valueOf(avgTimeSuccess));
        extras.put("close_avg_time", String.valueOf(avgTimeClose));
        // Records the name of the currently configured GIF source enum alongside the counters.
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_fpopup_gif_search", "gifsearch_item_load", "show", extras);

        // The report time is stored and all five counters are zeroed only after logging. If
        // logEvent throws, nothing is reset and the next call retries with the same totals.
        PrefUtils.put(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_last_report_time", now);
        PrefUtils.put(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_count", 0);
        PrefUtils.put(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_fail_count", 0);
        PrefUtils.put(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_count", 0);
        PrefUtils.put(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_avg_time", 0);
        PrefUtils.put(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_avg_time", 0);
    }

    public static void reportTagMatched(String tag, String source, int inputType) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("package_name", source);
        extras.put("tag", tag);
        // Only inputType 0 and 1 log anything; for any other value the extras are built but no
        // event is sent.
        switch (inputType) {
            case 0:
                TraceLogger.logTagEvent(AppContext.getContext(), "sticker2_manager", "sticker2_tag_matched_all", "item", extras);
                break;
            case 1:
                TraceLogger.logTagEvent(AppContext.getContext(), "sticker2_manager", "sticker2_after_send_tag_matched_all", "item", extras);
                break;
        }
    }

    public static void reportTagMatchedWithGroup(String tag, String source, MultiRecommendGroup group, int inputType) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("package_name", source);
        // Only the first popup is inspected. first_key is added only when that popup is not GIF
        // text and has a sticker, while pop_type is added whenever the popup is non-null.
        if (group != null && group.popupList != null && group.popupList.size() > 0) {
            MultiRecommendPopup popup = group.popupList.get(0);
            if (popup != null) {
                if (!popup.isGifText() && popup.sticker != null) {
                    extras.put("first_key", popup.sticker.key);
                }
                extras.put("pop_type", popup.type);
            }
        }
        extras.put("tag", tag);
        // Uses the same 0/1 mapping as reportTagMatched, but with the non-"_all" event names.
        switch (inputType) {
            case 0:
                TraceLogger.logTagEvent(AppContext.getContext(), "sticker2_manager", "sticker2_tag_matched", "item", extras);
                break;
            case 1:
                TraceLogger.logTagEvent(AppContext.getContext(), "sticker2_manager", "sticker2_after_send_tag_matched", "item", extras);
                break;
        }
    }
}
