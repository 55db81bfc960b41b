package com.bralerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkUtils {

    /**
     * Opens appLink (for example a fb:// page link) in the app that handles it; when no app does,
     * webLink opens in the browser instead.
     */
    public static void openLink(Context context, String appLink, String webLink) {
        if (context == null) {
            return;
        }
        if (!view(context, appLink)) {
            view(context, webLink);
        }
    }

    private static boolean view(Context context, String link) {
        if (link == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
