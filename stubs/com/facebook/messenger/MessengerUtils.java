// Stand-in for the Messenger platform's MessengerUtils: the documented intent protocol (20150314) between an app and Messenger.
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

/**
 * Sends media to Messenger and answers Messenger's reply flow, through intents to the Messenger
 * app (com.facebook.orca).
 */
public final class MessengerUtils {
    private static final String PACKAGE_NAME = "com.facebook.orca";

    private static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
    private static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
    private static final String EXTRA_THREAD_TOKEN = "com.facebook.orca.extra.THREAD_TOKEN";
    private static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";
    private static final int PROTOCOL_VERSION_20150314 = 20150314;
    private static final String ORCA_THREAD_CATEGORY_20150314 =
            "com.facebook.orca.category.PLATFORM_THREAD_20150314";
    /** App-link data Messenger puts on the intent that opens an app from a thread. */
    private static final String APPLINK_DATA = "al_applink_data";
    private static final String APPLINK_EXTRAS = "extras";
    private static final String APP_ID_META_DATA = "com.facebook.sdk.ApplicationId";

    private MessengerUtils() {
    }

    /**
     * Starts Messenger's composer with the item, for result. Without Messenger, its store page
     * opens instead.
     */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        if (!isMessengerInstalled(activity)) {
            openMessengerInPlayStore(activity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.setType(params.mimeType);
        intent.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION_20150314);
        intent.putExtra(EXTRA_APP_ID, applicationId(activity));
        intent.putExtra(EXTRA_METADATA, params.metaData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The thread an activity was opened from by Messenger's reply flow, or null when the intent
     * did not come from there.
     */
    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        Set<String> categories = intent.getCategories();
        if (categories == null || !categories.contains(ORCA_THREAD_CATEGORY_20150314)) {
            return null;
        }
        Bundle extras = appLinkExtras(intent);
        if (extras == null) {
            return null;
        }
        return new MessengerThreadParams(extras.getString(EXTRA_THREAD_TOKEN),
                extras.getString(EXTRA_METADATA));
    }

    /**
     * Answers Messenger's reply flow with the item and finishes the activity. An activity not
     * opened by that flow is finished as canceled.
     */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent original = activity.getIntent();
        Set<String> categories = original.getCategories();
        Bundle extras = appLinkExtras(original);
        if (categories == null || !categories.contains(ORCA_THREAD_CATEGORY_20150314)
                || extras == null || params == null) {
            activity.setResult(Activity.RESULT_CANCELED, null);
            activity.finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION_20150314);
        result.putExtra(EXTRA_THREAD_TOKEN, extras.getString(EXTRA_THREAD_TOKEN));
        result.setDataAndType(params.uri, params.mimeType);
        result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result.putExtra(EXTRA_APP_ID, applicationId(activity));
        result.putExtra(EXTRA_METADATA, params.metaData);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    private static Bundle appLinkExtras(Intent intent) {
        Bundle appLinkData = intent.getBundleExtra(APPLINK_DATA);
        return appLinkData == null ? null : appLinkData.getBundle(APPLINK_EXTRAS);
    }

    private static boolean isMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void openMessengerInPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }

    /** The Facebook app id from the manifest's com.facebook.sdk.ApplicationId meta-data, or null. */
    private static String applicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get(APP_ID_META_DATA);
            return id == null ? null : id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
