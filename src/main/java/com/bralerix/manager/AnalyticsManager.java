/*
 * Sends the keyboard app's analytics events to Firebase Analytics and to a crash-reporting service
 * looked up from ServiceManager. logEventWithFlags picks the targets from bit flags. Bundle values
 * are copied into a CustomEvent by type, and logDeviceEvent also adds OS level, device, fixed
 * version and model attributes. The Firebase instance is created on first use under a lock and
 * tagged once with device, locale, screen and carrier user properties. A nested OkHttp interceptor
 * checks the INTERNET permission, times each request, logs it when verbose logging is on, and
 * passes the elapsed time with a query-free URL to logTimingRecord.
 */
package com.bralerix.manager;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.drarino.flags.FeatureFlags;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.CrashReporter;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.NetworkUtils2;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AnalyticsManager {

    /**
     * Set lazily by getInstance, which synchronizes on the class so that concurrent first calls
     * create a single instance.
     */
    public static AnalyticsManager instance;

    /**
     * Created by the first getFirebaseAnalytics call and guarded by lock, so the user properties
     * are written once per manager.
     */
    private FirebaseAnalytics firebaseAnalytics;
    private final Object lock = new Object();

    private AnalyticsManager() {

    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * With no extra parameters, a bundle is created only for the targets whose bit is set.
     */
    public void logEventWithFlags(String event, int flags) {
        logEventWithFlags(event, null, flags);
    }

    /**
     * Logs an event to Firebase when bit 2 of {@code flags} is set and to the Fabric
     * service when bit 4 is set.
     */
    public void logEventWithFlags(String event, Bundle bundle, int flags) {
        // A value of 6 sets both bits and sends to both targets; values such as 1 or 8 match
        // neither check and log nothing.
        if ((flags & 2) == 2) {
            if (bundle == null) {
                bundle = new Bundle();
            }

            // Firebase event names must start with a letter, so "3d_open" becomes "e_3d_open"; an
            // empty name skips this step.
            if (!TextUtils.isEmpty(event)) {
                char firstChar = event.charAt(0);
                if (!((firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z'))) {
                    event = "e_" + event;
                }
            }
            // "tab/click-1" becomes "tab_click_1" for Firebase only; the crash-service branch
            // below receives event after the prefix step but before this replacement, so it keeps
            // the hyphen and slash.
            String firebaseEvent = event.replace("-", "_").replace("/", "_");
            logFirebaseEvent(firebaseEvent, bundle);
        }

        if ((flags & 4) == 4) {
            // When both bits are set, the bundle created for Firebase is the same object reused
            // here.
            if (bundle == null) {
                bundle = new Bundle();
            }
            logServiceFabricEvent(event, bundle);
        }
    }

    public void logTimedEvent(String event, long timeConsuming) {
        logTimedEvent(event, null, timeConsuming);
    }

    /**
     * Helper method to log an event with time-consuming information.
     *
     * @param event         the event name.
     * @param bundle        extra bundle.
     * @param timeConsuming time cost.
     */
    public void logTimedEvent(String event, Bundle bundle, long timeConsuming) {
        // Goes through logDeviceEvent rather than the flags, so the crash-reporting service is the
        // only target; a caller's bundle is changed in place by the "time" entry.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // put time-consuming to bundle
        bundle.putLong("time", timeConsuming);
        logDeviceEvent(event, bundle);
    }

    public void logFirebaseEvent(String event, Bundle params) {
        getFirebaseAnalytics().logEvent(event, params);
    }

    public void logServiceFabricEvent(String event, Bundle bundle) {
        // When the feature flag is off, the event is dropped with no fallback to another target.
        if (FeatureFlags.fabricEventsEnabled) {
            CustomEvent customEvent = new CustomEvent(event);
            // Only String, Long, Integer, Float, Double and Boolean values are copied, with
            // Booleans turned into "true" or "false"; values of any other type, or null, are
            // skipped silently.
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                if (object instanceof String) {
                    customEvent.putCustomAttribute(key, (String) object);
                } else if (object instanceof Long) {
                    customEvent.putCustomAttribute(key, (Long) object);
                } else if (object instanceof Integer) {
                    customEvent.putCustomAttribute(key, (Integer) object);
                } else if (object instanceof Float) {
                    customEvent.putCustomAttribute(key, (Float) object);
                } else if (object instanceof Double) {
                    customEvent.putCustomAttribute(key, (Double) object);
                } else if (object instanceof Boolean) {
                    customEvent.putCustomAttribute(key, String.valueOf(object));
                }
            }
            // The cast requires the service registered for SERVICE_FABRIC to implement
            // CrashReporter; any other type throws ClassCastException.
            CrashReporter crashReporter = (CrashReporter) ServiceManager.getService(ServiceType.SERVICE_FABRIC);
            crashReporter.logEvent(customEvent);
        }
    }

    public void logDeviceEvent(String event, Bundle params) {
        // Unlike logServiceFabricEvent, this path does not check the fabric feature flag and
        // accepts a null params bundle.
        CustomEvent customEvent = new CustomEvent(event);
        if (params != null) {
            for (String key : params.keySet()) {
                Object object = params.get(key);
                if (object instanceof String) {
                    customEvent.putCustomAttribute(key, (String) object);
                } else if (object instanceof Long) {
                    customEvent.putCustomAttribute(key, (Long) object);
                } else if (object instanceof Integer) {
                    customEvent.putCustomAttribute(key, (Integer) object);
                } else if (object instanceof Float) {
                    customEvent.putCustomAttribute(key, (Float) object);
                } else if (object instanceof Double) {
                    customEvent.putCustomAttribute(key, (Double) object);
                } else if (object instanceof Boolean) {
                    customEvent.putCustomAttribute(key, String.valueOf(object));
                }
            }
        }
        // The fixed attributes are added after the caller's values; on API level 28, for example,
        // OS reads "API-28".
        customEvent.putCustomAttribute("OS", "API-" + String.valueOf(Build.VERSION.SDK_INT));
        customEvent.putCustomAttribute("Device", Build.DEVICE);
        customEvent.putCustomAttribute("Version", "V-" + String.valueOf(1660));
        customEvent.putCustomAttribute("Model", Build.MODEL);
        CrashReporter crashReporter = (CrashReporter) ServiceManager.getService(ServiceType.SERVICE_FABRIC);
        crashReporter.logEvent(customEvent);
    }

    public void logTimingRecord(String category, String event, long duration) {
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        // Holding lock across the null check and the property setup stops two threads from both
        // creating and tagging the instance.
        synchronized (lock) {
            if (firebaseAnalytics == null) {
                Context context = AppContext.getContext();
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                String duid = NetworkUtils2.getDuid(context);
                firebaseAnalytics.setUserProperty("duid", duid);
                String country = Locale.getDefault().getCountry();
                firebaseAnalytics.setUserProperty("x_country", country);
                String language = Locale.getDefault().getLanguage();
                firebaseAnalytics.setUserProperty("x_language", language);
                String manufacturer = Build.MANUFACTURER;
                firebaseAnalytics.setUserProperty("x_manufacturer", manufacturer);
                String timeZone = TimeZone.getDefault().getID();
                firebaseAnalytics.setUserProperty("x_time_zone", timeZone);
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                firebaseAnalytics.setUserProperty("x_screen_size", metrics.widthPixels + "x" + metrics.heightPixels);
                firebaseAnalytics.setUserProperty("x_screen_density_dpi", String.valueOf(metrics.densityDpi));
                // Empty defaults mean sim_country is still written when the telephony lookup
                // fails, while x_network_operator is written only for a non-empty operator name.
                String operatorName = "";
                String simICO = "";
                try {
                    // Any exception from the lookup, including one from a missing
                    // TelephonyManager, is logged and not rethrown.
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    operatorName = manager.getNetworkOperatorName();
                    simICO = manager.getSimCountryIso();
                    if (!TextUtils.isEmpty(operatorName)) {
                        firebaseAnalytics.setUserProperty("x_network_operator", operatorName);
                    }
                } catch (Exception e) {
                    LogUtil.logError(e, false);
                }
                firebaseAnalytics.setUserProperty("sim_country", simICO);
            }
            return firebaseAnalytics;
        }
    }

    /**
     * OkHttp interceptor that labels each request's timing with the event name given to its
     * constructor.
     */
    public static class NetworkLogInterceptor implements Interceptor {
        private final String eventName;

        public NetworkLogInterceptor(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // before request start
            long requestStartTime = SystemClock.elapsedRealtime();
            Request request = chain.request();
            String tag = "request";
            // 权限检测
            if (!PermissionUtils.hasPermission(AppContext.getContext(),
                    Manifest.permission.INTERNET)) {
                IOException e = new IOException("No INTERNET Permission");
                if (LogUtil.isVerboseLoggable(tag)) {
                    Log.e(tag,
                            String.format("%1$s\n%2$s\n RequestError!",
                                    request.url(),
                                    SystemClock.elapsedRealtime() -
                                            requestStartTime + "ms"),
                            e);
                }
                throw new IOException(e);
            }
            try {
                Response response = chain.proceed(request);
                // after request finish
                long requestTime = SystemClock.elapsedRealtime() - requestStartTime;
                if (LogUtil.isVerboseLoggable(tag)) {
                    Log.v(tag,
                            String.format("%1$s\n%2$sms\n%3$s",
                                    request.url(),
                                    requestTime + "",
                                    response.code()));
                }


                if (LogUtil.isVerboseLoggable(tag)) {
                    Log.d(tag, "response header " + response.headers().toString());
                }

                String url = buildUrl(request.url());
                // networkResponse is null when OkHttp serves a response entirely from cache, so
                // cached responses are not timed.
                if (response.networkResponse() != null) {
                    AnalyticsManager.getInstance().logTimingRecord(eventName, url, requestTime);
                }

                return response;
            } catch (Exception e) {
                if (LogUtil.isVerboseLoggable(tag)) {
                    Log.e(tag,
                            String.format("%1$s\n%2$s\n RequestError!",
                                    request.url(),
                                    SystemClock.elapsedRealtime() -
                                            requestStartTime + "ms"),
                            e);
                }
                throw e;
            }
        }
    }

    private static String buildUrl(HttpUrl url) {
        StringBuilder result = new StringBuilder();

        String scheme = url.scheme();
        result.append(url.scheme());
        result.append("://");
        String username = url.username();
        String password = url.password();
        if (!username.isEmpty() || !password.isEmpty()) {
            result.append(username);
            if (!password.isEmpty()) {
                result.append(':');
                result.append(password);
            }
            result.append('@');
        }
        String host = url.host();
        // A colon in the host marks an IPv6 literal, which needs brackets to stay apart from the
        // port.
        if (host.indexOf(':') != -1) {
            result.append('[');
            result.append(host);
            result.append(']');
        } else {
            result.append(host);
        }
        int defaultPort = HttpUrl.defaultPort(scheme);

        int urlPort = url.port();
        // A port of -1 is treated as the default, and the default is left out, so 8080 on http is
        // shown but 80 is not.
        if (urlPort == -1) {
            urlPort = defaultPort;
        }
        if (urlPort != defaultPort) {
            result.append(':');
            result.append(urlPort);
        }

        List<String> pathSegments = url.pathSegments();
        int size = pathSegments.size();
        // Each segment gets a leading slash, so the root path, which OkHttp gives as one empty
        // segment, ends in "/".
        for (int i = 0; i < size; i++) {
            result.append('/');
            result.append(pathSegments.get(i));
        }

        return result.toString();
    }
}
