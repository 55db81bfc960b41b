package com.bralerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Opens store pages and links. A target is either a package name, a Play Store link
 * (market://details?id=... or https://play.google.com/store/apps/details?id=...) or any other URL,
 * which is opened in the browser. A tag becomes the install referrer "utm_source=tag"; it is
 * written as given, so extra parameters must already be percent-encoded
 * ("shortcut%26utm_content%3DemojiPro"). A link that already has a referrer keeps it.
 */
public class AppStoreUtils {
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String STORE_WEB_DETAILS = "https://play.google.com/store/apps/details";
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    /**
     * Adds the referrer "utm_source=source" to a store URL used in share texts.
     */
    public static String buildShareUrl(String url, String source) {
        return appendReferrer(url, source);
    }

    /**
     * Store web page of packageName; encodedReferrer is appended as it is.
     */
    public static String buildReferralUrl(String encodedReferrer, String packageName) {
        return STORE_WEB_DETAILS + "?id=" + packageName + "&referrer=" + encodedReferrer;
    }

    public static void openAppInStore(Context context, String packageName) {
        openStoreLink(context, packageName, null);
    }

    public static void openInStore(Context context, String packageName) {
        openStoreLink(context, packageName, null);
    }

    public static void openInStore(Context context, String packageName, String tag) {
        openStoreLink(context, packageName, tag);
    }

    public static void openStorePage(Context context, String packageName) {
        openStoreLink(context, packageName, null);
    }

    public static void openAppStore(Context context, String target) {
        openStoreLink(context, target, null);
    }

    public static void openAppStore(Context context, String target, String tag) {
        openStoreLink(context, target, tag);
    }

    public static void openStore(Context context, String target, String tag) {
        openStoreLink(context, target, tag);
    }

    public static void openDownloadUrl(Context context, String url) {
        openStoreLink(context, url, null);
    }

    public static void openDownloadUrl(Context context, String url, String tag) {
        openStoreLink(context, url, tag);
    }

    public static void startDownload(Context context, String url, String tag) {
        openStoreLink(context, url, tag);
    }

    /**
     * Opens the store app for a store target, falling back to the store web page; any other URL
     * opens in the browser. Returns false when nothing could be started.
     */
    public static boolean openStoreLink(Context context, String target, String tag) {
        if (context == null || TextUtils.isEmpty(target)) {
            return false;
        }
        String query = getStoreQuery(target);
        if (query == null) {
            return openWebPage(context, target);
        }
        String webUrl = appendReferrer(STORE_WEB_DETAILS + "?" + query, tag);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?" + Uri.parse(webUrl).getEncodedQuery()));
        if (isInstalled(context, STORE_PACKAGE)) {
            intent.setPackage(STORE_PACKAGE);
        }
        return start(context, intent) || openWebPage(context, webUrl);
    }

    /**
     * Store targets open in the store, everything else in the browser.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (getStoreQuery(url) != null) {
            openStoreLink(context, url, null);
        } else {
            openWebPage(context, url);
        }
    }

    public static boolean openWebPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A market:// VIEW intent for a store link or package name, or null for anything else.
     */
    public static Intent createIntent(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        String query = getStoreQuery(target);
        if (query == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The encoded query ("id=...[&...]") of a store target, or null when it is not one.
     */
    private static String getStoreQuery(String target) {
        if (PACKAGE_NAME.matcher(target).matches()) {
            return "id=" + target;
        }
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        boolean market = "market".equalsIgnoreCase(scheme) && "details".equalsIgnoreCase(uri.getHost());
        boolean web = ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && "play.google.com".equalsIgnoreCase(uri.getHost())
                && "/store/apps/details".equals(uri.getPath());
        if ((market || web) && !TextUtils.isEmpty(uri.getQueryParameter("id"))) {
            return uri.getEncodedQuery();
        }
        return null;
    }

    private static String appendReferrer(String url, String source) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(source) || url.contains("referrer=")) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "referrer=utm_source%3D" + source;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // no activity handles the intent
            return false;
        }
    }
}
