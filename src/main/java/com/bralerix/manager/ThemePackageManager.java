/*
 * Keeps an in-memory list of installed theme package names that the keyboard accepts. addPackage
 * and onPair add names that isAllowedPackage does not already cover, and onPair removes
 * uninstalled ones; all of these are gated by a feature flag. After each broadcast, the theme
 * manager is asked to check the current theme again. getPackageNames returns a copy, or null while
 * a scan is running, and isTryThemeActive checks whether the focused editor asks for a theme
 * preview from a listed or prefixed package.
 */
package com.bralerix.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppConfig2;
import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeChecker;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.listeners.ThemeListener;
import com.bralerix.receiver.PairCallback;
import com.bralerix.sync.PackageScanner;
import com.bralerix.util2.PackageUtil;

import java.util.ArrayList;

public class ThemePackageManager implements PairCallback {

    private static ThemePackageManager instance;
    /**
     * getPackageNames returns null while this is SCANNING.
     */
    private PackageScanner.ScanState scanState;
    /**
     * Holds plain package names; each add is preceded by an isAllowedPackage check, which keeps
     * duplicates out.
     */
    private ArrayList<String> allowedPackages;

    private ThemePackageManager() {
        scanState = PackageScanner.ScanState.NONE;
        allowedPackages = new ArrayList<>();
    }

    public static synchronized ThemePackageManager getInstance() {
        if (instance == null) {
            instance = new ThemePackageManager();
        }
        return instance;
    }

    private boolean isAllowedPackage(String packageName) {
        if (allowedPackages.contains(packageName)) {
            return true;
        }

        // For "com.other.theme.blue", the last segment is checked as
        // "com.emoji.ikeyboard.theme.blue", so a package whose last segment matches a listed name
        // under that prefix counts as already allowed.
        String[] pkgSplits = packageName.split("\\.");
        if (pkgSplits == null || pkgSplits.length < 1) {
            return false;
        }
        String newPackage = "com.emoji.ikeyboard.theme." + pkgSplits[pkgSplits.length - 1];
        if (allowedPackages.contains(newPackage)) {
            return true;
        }

        if (PackageUtil.isTrustedPackage(AppContext.getContext(), packageName) &&
                allowedPackages.contains(packageName)) {
            return true;
        }

        return false;
    }

    public void addPackage(String packageName) {
        if (!FeatureFlags.themePackageTracking) {
            return;
        }
        // Empty names, names already covered and names with the petal prefix are not stored.
        if (TextUtils.isEmpty(packageName) || isAllowedPackage(packageName) || packageName.startsWith("com.ikeyboard.theme.petal")) {
            return;
        }
        allowedPackages.add(packageName);
    }

    @Override
    public void onPair(String action, String packageName) {
        if (!FeatureFlags.themePackageTracking) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) &&
                packageName != null && ThemeChecker.isThemePackage(packageName) &&
                !isAllowedPackage(packageName) && !packageName.startsWith("com.ikeyboard.theme.petal")) {
            allowedPackages.add(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            allowedPackages.remove(packageName);
        }
        // Runs after every broadcast that passes the flag check, including ones that match neither
        // branch.
        ThemeManager.getInstance().isAnonymousTheme((ThemeListener) null);
    }

    public ArrayList<String> getPackageNames() {
        if (scanState == PackageScanner.ScanState.SCANNING) {
            return null;
        } else {
            // ArrayList.clone makes a shallow copy, so callers can change the returned list
            // without touching the stored one.
            return (ArrayList<String>) allowedPackages.clone();
        }
    }

    public boolean isTryThemeActive() {
        final EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return false;
        }

        final String fromPackageName = editorInfo.packageName;
        final CharSequence hintText = editorInfo.hintText;

        // A preview is requested by an editor whose hint text is exactly "TryThemeSpecialFlag"; an
        // empty hint or an empty package name fails early.
        if (hintText == null || TextUtils.isEmpty(hintText.toString())) {
            return false;
        }

        if (TextUtils.isEmpty(fromPackageName)) {
            return false;
        }
        if (!hintText.toString().equals("TryThemeSpecialFlag")) {
            return false;
        }
        // The editor's package is accepted when it is in the list or starts with any prefix in
        // AppConfig2.themePackagePrefixes; the prefix "com.x.theme." accepts "com.x.theme.red".
        if (allowedPackages != null && !allowedPackages.isEmpty()) {
            for (String aPackageName : allowedPackages) {
                if (aPackageName.equals(fromPackageName)) {
                    return true;
                }
            }
        }

        if (AppConfig2.themePackagePrefixes != null && AppConfig2.themePackagePrefixes.length > 0) {
            for (String aPackageName : AppConfig2.themePackagePrefixes) {
                if (fromPackageName.startsWith(aPackageName)) {
                    return true;
                }
            }
        }

        return false;
    }
}
