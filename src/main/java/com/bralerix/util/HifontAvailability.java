/*
 * Decides whether the Hifont option applies by checking a feature flag, a remote-config switch and
 * whether com.xinmei365.font is installed. MESSAGING_PACKAGES is a public list of four package
 * names filled when the class loads.
 */
package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarino.flags.FeatureFlags;
import com.kikatech.config.RemoteConfig;

import java.util.ArrayList;

public class HifontAvailability {
    public static final ArrayList<String> MESSAGING_PACKAGES = new ArrayList<>();

    static {
        MESSAGING_PACKAGES.add("com.htc.sense.mms");
        MESSAGING_PACKAGES.add("com.samsung.android.messaging");
        MESSAGING_PACKAGES.add("com.android.mms");
        MESSAGING_PACKAGES.add("com.google.android.apps.messaging");
    }

    /**
     * True only when themeOnlyMode is off, Menu_CoolFont_hifont is non-zero (the default 0 turns
     * it off) and com.xinmei365.font is absent.
     */
    public static boolean isHifontNeeded(Context context) {
        if (FeatureFlags.themeOnlyMode) {
            return false;
        }
        if (RemoteConfig.getInstance().getInt("Menu_CoolFont_hifont", 0) == 0) {
            return false;
        }
        return !hasPackage(context, "com.xinmei365.font");
    }

    /**
     * Looks the package up with GET_CONFIGURATIONS. A missing package throws
     * NameNotFoundException, leaving info null and returning false.
     */
    private static boolean hasPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info != null;
    }
}
