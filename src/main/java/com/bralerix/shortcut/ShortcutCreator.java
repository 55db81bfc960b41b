/*
 * Puts a "Free Themes" home-screen shortcut that launches the caller's intent, and stops trying
 * once a stored preference records success. createShortcut passes three gates in order: the
 * signed-package set, a remote config flag and the stored flag. It then uses the legacy
 * install-shortcut broadcast below Android O, or ShortcutManager's pin request from O onward.
 */
package com.bralerix.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import java.util.Set;

public final class ShortcutCreator {
    private ShortcutCreator() {
    }

    public static void createShortcut(Intent intent) {
        Context context = AppContext.getContext();
        // Creation continues only when this set is null or empty. Any signed package present stops
        // it here.
        Set<String> installedPackages = PackageUtil.getSignedPackages(context);
        if (installedPackages != null && !installedPackages.isEmpty()) {
            return;
        }

        // A remote value of "0" disables the shortcut, and "0" is also the default when the key is
        // absent.
        String flag = RemoteConfig.getInstance().getString("theme_shortcut", "0");
        if (TextUtils.equals(flag, "0")) {
            return;
        }

        if (PrefUtils.getBoolean(context, "THEME_STORE_SHORTCUT_CREATED", false)) {
            return;
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // Don't create multiple shortcuts
            addShortcutIntent.putExtra("duplicate", false);
            // shortcut name
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Free Themes");
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context,
                            R.drawable.theme_store_app_icon));
            context.sendBroadcast(addShortcutIntent);
            // On the broadcast path the flag is stored right after sending, with no confirmation
            // that a launcher accepted the shortcut.
            PrefUtils.putBoolean(context, "THEME_STORE_SHORTCUT_CREATED", true);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) context
                    .getSystemService(Context.SHORTCUT_SERVICE);
            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, "Free Themes")
                    .setIcon(Icon.createWithResource(context, R.drawable.theme_store_app_icon))
                    .setShortLabel("Free Themes")
                    .setIntent(intent)
                    .build();
            assert shortcutManager != null;
           try {
               // requestPinShortcut only asks the launcher. The preference is written only when
               // this call returns without throwing, so a failure leaves the next call free to try
               // again.
               shortcutManager.requestPinShortcut(pinShortcutInfo, null);
               PrefUtils.putBoolean(context, "THEME_STORE_SHORTCUT_CREATED", true);
           } catch (Exception e) {
               // Do nothing
           }
        }
    }
}
