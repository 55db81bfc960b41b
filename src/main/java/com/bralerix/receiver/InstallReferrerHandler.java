/*
 * Processes the install-referrer broadcast: handle URL-decodes the "referrer" extra, splits it
 * into UTM parameters, reports a keyboard_install event, stores source and campaign details in
 * preferences, then notifies MauiManager and in-process listeners. The install event needs an
 * advertising id. When none is cached, handleReferrer parks the referrer and parameters in static
 * fields, fetches the id on a background executor through TaskChain, and reports from there. Those
 * static fields are shared between the calling thread and the background task, and they are
 * cleared only after a successful fetch.
 */
package com.bralerix.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.datacollect.sdk.common.GaidStore;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeSourceState;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.ApnManager;
import com.bralerix.manager.MauiManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.util2.PrefUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.NetworkUtils2;

import java.net.URLDecoder;
import java.util.Map;

public class InstallReferrerHandler {

    /**
     * Referrer waiting for the advertising id fetch; set in handleReferrer and read back through
     * getReferrer by the background task.
     */
    private static String referrer;
    /**
     * Parameters paired with the parked referrer, held for the same background task.
     */
    private static Map<String, String> referrerParams;

    static String getReferrer() {
        return referrer;
    }

    private void handleReferrer(final Context context,
                                final String referrer,
                                final Map<String, String> params) {
        // A non-empty cached id lets the event be reported at once on the calling thread.
        String gaid = NetworkUtils2.getCachedGaid(context);
        if (TextUtils.isEmpty(gaid)) {
            // Parked in statics for the background callback; a second broadcast arriving before
            // the fetch finishes replaces them.
            InstallReferrerHandler.referrer = referrer;
            InstallReferrerHandler.referrerParams = params;

            // The advertising id has to be fetched off the main thread.
            TaskChain.getInstance()
                    .with(Void.class)
                    .run(ExecutorProvider.getExecutor(), new TaskChain.ChainCallback() {
                        // Runs on the executor's thread and ignores its Class argument. It takes a
                        // fresh context from AppContext, queries the advertising id service,
                        // caches the id in preferences and GaidStore, reports the install, then
                        // clears the parked referrer.
                        public void fetchGaid(Class<Void> type) {
                            try {
                                Context context = AppContext.getContext();
                                if (context == null) {
                                    return;
                                }
                                AdvertisingIdClient.Info advertisingIdInfo =
                                        AdvertisingIdClient.getAdvertisingIdInfo(context);
                                // A null info leaves the referrer and parameters parked, and so
                                // does any Throwable, which the catch below swallows.
                                if (advertisingIdInfo != null) {
                                    String gaid = advertisingIdInfo.getId();
                                    PrefUtils.putString(
                                            AppContext.getContext(), "pref_ga_id", gaid);
                                    GaidStore.gaid = gaid;
                                    trackInstall(context, getReferrer(), referrerParams, gaid);
                                    InstallReferrerHandler.referrer = null;
                                    InstallReferrerHandler.referrerParams = null;
                                }
                            } catch (Throwable t) {
                                // ignore
                            }
                        }

                        @Override
                        public void done(Object o) {
                            // TaskChain delivers its result here, and the result is passed on to
                            // fetchGaid, which does the actual work.
                            fetchGaid((Class) o);
                        }
                    });
        } else {
            trackInstall(context, referrer, params, gaid);
        }
    }

    /**
     * Builds the event extras from the parsed parameters, reporting utm_content under
     * theme_source_pkg. The same extras go to TraceLogger and, as a bundle, to AnalyticsManager
     * with flag value 2. params must not be null; a missing key only yields a null value.
     */
    private static void trackInstall(
            Context context, String referrer, Map<String, String> params, String gaid) {
        EventTracker.EventExtras extras = new EventTracker.EventExtras()
                .put("theme_source_pkg", params.get("utm_content"))
                .put("utm_source", params.get("utm_source"))
                .put("utm_campaign", params.get("utm_campaign"))
                .put("nu_gaid", gaid)
                .put("refer", referrer);
        TraceLogger.logEvent(context, "keyboard_install", "event", "show", extras);
        AnalyticsManager.getInstance()
                .logEventWithFlags("keyboard_install",
                        extras.getBundle(),
                        2);
    }

    public void handle(Context context, Intent intent) {
        try {
            // Only the install-referrer action is processed, and a null intent returns without
            // effect. A null action throws here and lands in the catch at the end.
            if (intent == null || !intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                return;
            }
            String referrer = intent.getStringExtra("referrer");

            if (referrer != null) {
                // The whole referrer is percent-decoded once before parsing; for example,
                // "a%3D1%26b%3D2" becomes "a=1&b=2".
                referrer = URLDecoder.decode(referrer, "UTF-8");
                Map<String, String> params = DeviceUtils.parseReferrer(referrer);
                // When parsing yields no map, only the MauiManager call and the local broadcast
                // below still run.
                if (params != null) {
                    handleReferrer(context, referrer, params);
                    String utmSource = params.get("utm_source");
                    // For every parsed referrer, the source is saved and ApnManager is marked as
                    // updated.
                    PrefUtils.putString(context, "pref_utm_source", utmSource);
                    ApnManager.getInstance().markApnUpdated();

                    // Source comparisons ignore case, so "Emojitheme" matches the second check as
                    // well.
                    if ("sharkie".equalsIgnoreCase(utmSource)) {
                        PrefUtils.putBoolean(context, "pref_is_kika_promotion_sharkie", true);
                    }
                    if ("emojitheme".equalsIgnoreCase(utmSource)) {
                        String utmMedium = params.get("utm_medium");
                        // utm_medium gets a second decoding pass on top of the whole-referrer
                        // decode. If it is missing or malformed, the exception is swallowed and
                        // the value is stored as it was.
                        try {
                            utmMedium = URLDecoder.decode(utmMedium, "UTF-8");
                        } catch (Exception e) {
                        }
                        // These preferences, together with ThemeSourceState, mark the install as
                        // coming from a theme campaign.
                        PrefUtils.putBoolean(context, "pref_is_from_theme", true);
                        PrefUtils.putString(context, "utm_medium", utmMedium);
                        PrefUtils.putString(context, "utm_content", params.get("utm_content"));
                        ThemeSourceState.INSTANCE.markFromTheme();
                    }
                }
                // Runs for every referrer that is present, whether or not it parsed.
                MauiManager.getInstance().handleReferralUrl(context, referrer);

                // Tells in-process listeners through LocalBroadcastManager that referrer handling
                // is done; receivers outside the app do not get this broadcast.
                Intent data = new Intent();
                data.setAction("com.kikatech.action.referrer");
                data.addCategory(Intent.CATEGORY_DEFAULT);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(data);
            }
        } catch (Exception e) {
            // Any exception from decoding, parsing or the calls above ends handling here with a
            // printed stack trace, and the steps already done are kept.
            e.printStackTrace();
        }
    }
}
