package com.bralerix.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the app's own servers who is asking: every request gets a User-Agent naming the app
 * package, its version and the Android release, and an Accept-Language with the current locale.
 */
public class ContextInterceptor implements Interceptor {

    private final String userAgent;

    public ContextInterceptor(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always installed; the version is then left out
        }
        // e.g. "com.mittit.coolkeyboard.emoji/3.4.1660 (Android 10)"
        userAgent = context.getPackageName() + "/" + (versionName != null ? versionName : "")
                + " (Android " + Build.VERSION.RELEASE + ")";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The locale is read per request, so a language change applies at once.
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build();
        return chain.proceed(request);
    }
}
