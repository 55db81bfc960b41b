/*
 * Queries the PackageManager for installed packages, version codes, labels and preview drawables,
 * and launches apps or opens their uninstall screen. It also classifies packages by hashing each
 * signing certificate with HashUtil.hash and looking the hash up in sets held by
 * AdPlacementConfig. resolveCategory maps a signature hash, and for one set the package name as
 * well, to "theme", "emoji", "sticker", "sound" or "". isTrustedPackage, isWhitelistedPackage and
 * collectSignedPackages walk a package's signatures and ask that mapping for "theme" or "emoji".
 * The listing methods lock on PackageUtil.class, which is the same monitor the static synchronized
 * methods hold.
 */
package com.bralerix.util2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.manager.ThemePackageManager;
import com.xinmei365.fontsdk.util.HashUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageUtil {

    /**
     * Tries getInstalledPackages(0) first; only if that throws does it run the "pm list packages"
     * shell command and look each listed name up with GET_ACTIVITIES.
     */
    public static List<android.content.pm.PackageInfo> getInstalledPackagesCompat(Context context) {
        synchronized (PackageUtil.class) {
            PackageManager packageManager = context.getPackageManager();
            String cmd = "pm list packages";

            try {
                return packageManager.getInstalledPackages(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<android.content.pm.PackageInfo> pi = new ArrayList<>();
            BufferedReader reader = null;
            try {
                Process process = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Text after the first ':' is the package name, so "package:com.example.app"
                    // gives "com.example.app"; a line with no colon is used whole, because indexOf
                    // returns -1 and the substring starts at 0. Names that cannot be found are
                    // skipped.
                    String pkgName = line.substring(line.indexOf(':') + 1);
                    try {
                        android.content.pm.PackageInfo info = packageManager.getPackageInfo(pkgName, android.content.pm.PackageManager.GET_ACTIVITIES);
                        pi.add(info);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Waiting after the output is read lets the process end; if anything in the
                // fallback throws, the packages gathered so far are returned.
                process.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return pi;
        }
    }

    /**
     * Same two-step approach as getInstalledPackagesCompat, but both paths request GET_SIGNATURES
     * so collectSignedPackages gets signature data.
     */
    private static List<android.content.pm.PackageInfo> getInstalledPackagesWithSignatures(Context context) {
        synchronized (PackageUtil.class) {
            PackageManager packageManager = context.getPackageManager();
            String cmd = "pm list packages";

            try {
                return packageManager.getInstalledPackages(android.content.pm.PackageManager.GET_SIGNATURES);
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<android.content.pm.PackageInfo> pi = new ArrayList<>();
            BufferedReader reader = null;
            try {
                Process process = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    String pkgName = line.substring(line.indexOf(':') + 1);
                    try {
                        android.content.pm.PackageInfo info = packageManager.getPackageInfo(pkgName, android.content.pm.PackageManager.GET_SIGNATURES);
                        pi.add(info);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                process.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return pi;
        }
    }

    /**
     * An empty name is false, and any lookup exception is taken as not installed.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        android.content.pm.PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            // treated as not installed
        }
        return packageInfo != null;
    }

    private static String resolveCategory(String packageName, String hashStr) {
        // The four hash sets are checked in a fixed order and the first match wins, so a hash in
        // more than one set gets the earlier category.
        if (isInThemeList(hashStr)) {
            return "theme";
        }
        if (isInEmojiList(hashStr)) {
            return "emoji";
        }
        if (isInStickerList(hashStr)) {
            return "sticker";
        }
        if (isInSoundList(hashStr)) {
            return "sound";
        }
        // For hashes in blockedHashesA, the category comes from the package name instead, unless
        // the name's own hash is one of those listed in isNotBlacklistedHash.
        if (isInKnownPackageList(hashStr)) {
            if (isNotBlacklistedHash(packageName)) {
                // Only the third dot-separated segment counts, and only as "theme", "emoji" or
                // "sticker": "com.foo.theme.bar" gives "theme", while "com.foo.sound.x" reaches
                // the fourth segment and gives "".
                String[] parts = packageName.split("\\.");
                if (parts != null && parts.length >= 3) {
                    int num = 0;
                    for (String part : parts) {
                        num++;
                        if (num < 3) {
                            continue;
                        }
                        if (num > 3) {
                            return "";
                        }
                        if ("theme".equals(part)) {
                            return "theme";
                        }
                        if ("emoji".equals(part)) {
                            return "emoji";
                        }
                        if ("sticker".equals(part)) {
                            return "sticker";
                        }
                    }
                }
                return "";
            }
            return "";
        }
        return "";
    }

    private static boolean isThemeCategory(Context context, String packageName, String hashStr) {
        String category = resolveCategory(packageName, hashStr);
        return "theme".equals(category);
    }

    /**
     * Membership in blockedHashesA is what enables the package-name fallback in resolveCategory.
     */
    private static boolean isInKnownPackageList(String item) {
        return AdPlacementConfig.blockedHashesA.contains(item);
    }

    /**
     * blockedHashesB is the first set resolveCategory checks, and a match means "theme".
     */
    private static boolean isInThemeList(String item) {
        return AdPlacementConfig.blockedHashesB.contains(item);
    }

    /**
     * Returns this app's own version code, or -1 if its package cannot be found.
     */
    public static int getVersionCode(Context ctx) {
        String packageName = ctx.getPackageName();
        int versionCode = -1;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            android.content.pm.PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * An empty name or any lookup failure returns -1; failures are logged locally with reporting
     * switched off.
     */
    public static int getInstalledVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    android.content.pm.PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode;
        } catch (Exception e) {
            LogUtil.logError(e, false);
            return -1;
        }
    }

    public static void openUninstallScreen(Context context, String packageName) {
        // The "package:" URI with ACTION_DELETE asks the system to show the uninstall screen for
        // that package.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(intent);
    }

    /**
     * Holds the class monitor, which collectSignedPackages and getInstalledPackagesWithSignatures
     * take again.
     */
    public static synchronized Set<String> getSignedPackages(Context context) {
        return collectSignedPackages(context);
    }

    private static boolean isEmojiCategory(Context context, String packageName, String hashStr) {
        String category = resolveCategory(packageName, hashStr);
        return "emoji".equals(category);
    }

    private static boolean isInEmojiList(String item) {
        return AdPlacementConfig.blockedHashesC.contains(item);
    }

    /**
     * True only when the lookup returns info; a missing package gives false.
     */
    public static synchronized boolean isPackageAvailable(Context context, String pkgName) {
        try {
            if (context.getPackageManager().getPackageInfo(pkgName, 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A non-empty className starts that exact component; otherwise the package's launch intent is
     * used. Either way NEW_TASK is added so the start works from a context that is not an
     * activity, and false means there was no launch intent or starting threw.
     */
    public static boolean launchApp(Context context, String pkg, String className) {
        try {
            if (!TextUtils.isEmpty(className)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, className));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean matchesEmojiCategory(Context context, String packageName, String hashStr) {
        return isEmojiCategory(context, packageName, hashStr);
    }

    /**
     * Loads the drawable named keyboard_preview from another package's resources; an empty name, a
     * missing package or a missing resource returns null.
     */
    public static Drawable getPreviewDrawable(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            Context emojiContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (context == null) {
                return null;
            }
            Resources asset = emojiContext.getPackageManager().
                    getResourcesForApplication(emojiContext.getPackageName());
            // The fully qualified "package:drawable/name" string carries the type and package, so
            // the other two arguments are null.
            int bgResId = asset.getIdentifier(emojiContext.getPackageName()
                    + ":drawable/keyboard_preview", null, null);
            if (bgResId == 0) {
                return null;
            }
            return asset.getDrawable(bgResId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gathers the names of packages that have a signature whose hash resolves to "theme"; an
     * exception part way through returns the names found so far.
     */
    private static Set<String> collectSignedPackages(Context context) {
        synchronized (PackageUtil.class) {
            Set<String> packageNames = new HashSet<>();
            try {
                List<android.content.pm.PackageInfo> packageInfoList = getInstalledPackagesWithSignatures(context);
                for (android.content.pm.PackageInfo info : packageInfoList) {
                    if (info.signatures == null) {
                        continue;
                    }
                    for (Signature signature : info.signatures) {
                        // A signature whose hash is empty cannot match any set and is skipped.
                        String sha = HashUtil.hash(signature.toCharsString());
                        if (TextUtils.isEmpty(sha)) {
                            continue;
                        }
                        if (matchesThemeCategory(context, info.packageName, sha)) {
                            packageNames.add(info.packageName);
                            // One matching signature is enough, so the remaining signatures of
                            // this package are not hashed.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                return packageNames;
            }
            return packageNames;
        }
    }

    private static boolean matchesThemeCategory(Context context, String packageName, String hashStr) {
        return isThemeCategory(context, packageName, hashStr);
    }

    /**
     * Null context, empty name or a failed lookup all return null.
     */
    public static String getAppLabel(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        String name = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            name = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;

    }

    private static boolean isInSoundList(String item) {
        return AdPlacementConfig.blockedHashesE.contains(item);
    }

    /**
     * True when any signature hash resolves to "theme"; if the package is not installed, the
     * answer falls back to whether ThemePackageManager already lists its name.
     */
    public static boolean isTrustedPackage(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(pkgName,
                    android.content.pm.PackageManager.GET_SIGNATURES);
            if (packageInfo == null || packageInfo.signatures == null) {
                return false;
            }
            for (Signature signature : packageInfo.signatures) {
                String sha = HashUtil.hash(signature.toCharsString());
                if (TextUtils.isEmpty(sha)) {
                    continue;
                }
                if (matchesThemeCategory(context, pkgName, sha)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            if (!TextUtils.isEmpty(pkgName) && ThemePackageManager
                    .getInstance().getPackageNames().contains(pkgName)) {
                return true;
            }
            return false;
        }
    }

    private static boolean isInStickerList(String item) {
        return AdPlacementConfig.blockedHashesD.contains(item);
    }

    /**
     * Hashes the package name with HashUtil.hash and returns false when it equals any of the eight
     * listed strings.
     */
    private static boolean isNotBlacklistedHash(String packageName) {
        String[] blockedHashesC = new String[]{
                "387247d1a078f8660770bcdcbdaf54ed",
                "2125bbe526aba7eb3656ab652f1771f8",
                "34b3f04994d67dbcf347e6348673bbdb",
                "492a16c12ad73263d07636a5afdc38de",
                "5bf4d439c08cb1c74cced31c2fa4d8e0",
                "04240718c8553a1a87201e32ce991f41",
                "80666a73080142a27221e27d869a687a",
                "5735444e77aa70540ac3d3da45f11a92"
        };

        String hashStr = HashUtil.hash(packageName);
        for (String blockedHash : blockedHashesC) {
            if (blockedHash.equals(hashStr)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same walk as isTrustedPackage but for the "emoji" category; an uninstalled package passes
     * only if EmojiPackageManager's list contains its name.
     */
    public static boolean isWhitelistedPackage(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(pkgName,
                    android.content.pm.PackageManager.GET_SIGNATURES);
            if (packageInfo == null || packageInfo.signatures == null) {
                return false;
            }
            for (Signature signature : packageInfo.signatures) {
                String sha = HashUtil.hash(signature.toCharsString());
                if (TextUtils.isEmpty(sha)) {
                    continue;
                }
                if (matchesEmojiCategory(context, pkgName, sha)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            if (!TextUtils.isEmpty(pkgName) && EmojiPackageManager
                    .getInstance().getEmojis().contains(pkgName)) {
                return true;
            }
            return false;
        }
    }

}
