package com.android.inputmethod.latin.navigation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.config.AppConfigCache;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.ResultData;
import com.kikatech.config.RemoteConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * State of the navigation feature: whether it applies to the current editor (an address field of
 * a browser), its switches, and the values its log events carry.
 */
public class NavigationState {
    /** Category values of InputTypeUtils.getInputCategory for URI and web text fields. */
    private static final int CATEGORY_URI = 2;
    private static final int CATEGORY_WEB_TEXT = 3;

    private static final NavigationState instance = new NavigationState();

    /** File names of the loaded local and online navigation dictionaries, for the logs. */
    public static String localDictName = "";
    public static String onlineDictName = "";
    /** Total domain clicks counted by the navigation dictionaries. */
    public static int domainClickCount;
    /** True while the current editor is a browser's address field, where typed text navigates. */
    public static boolean isWebView;

    private static volatile boolean navigationActive;
    private static volatile String currentPackage = "";

    private Set<String> browserPackages;

    private NavigationState() {
    }

    public static NavigationState getInstance() {
        return instance;
    }

    public static boolean isNavigationFeatureOn() {
        return NavigationFeature.isNavigationFeatureOn();
    }

    /**
     * The feature is on and the app config carries a navigation config.
     */
    public static boolean isNavigationSupported() {
        if (!isNavigationFeatureOn()) {
            return false;
        }
        final AppConfig config = AppConfigCache.getInstance().getConfig();
        return config != null && config.navigationConfig != null;
    }

    /**
     * Remote switch of the domains learnt on the device; on unless the remote config sends "0".
     */
    public static boolean isLocalNavigationEnabled() {
        return !"0".equals(RemoteConfig.getInstance().getString("local_navigation_enable", "1"));
    }

    /**
     * Remote switch that offers navigation in every keyboard language, not only the system's;
     * off unless the remote config sends "1".
     */
    public static boolean isLanguageMatchEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString("navigation_language_match", "0"));
    }

    /**
     * True while navigation suggestions replace word suggestions for the current editor, as set
     * by the last updateEditorState.
     */
    public static boolean isBlockedFeature() {
        return navigationActive;
    }

    /**
     * Wraps a picked suggestion as a successful result for the expanded panel.
     */
    public static ResultData<SuggestionInfo> toResultData(SuggestionInfo info) {
        final ResultData<SuggestionInfo> result = new ResultData<>();
        result.errorCode = 0;
        result.data = info;
        return result;
    }

    /**
     * Adds the package of the current editor and whether it is a browser address field.
     */
    public static void appendCommonExtras(EventTracker.EventExtras extras) {
        extras.put("package", currentPackage);
        extras.put("is_webview", String.valueOf(isWebView));
    }

    /**
     * Adds the common values plus the dictionary names and the domain click count.
     */
    public static void fillLogParams(EventTracker.EventExtras extras) {
        appendCommonExtras(extras);
        extras.put("local_dict", localDictName);
        extras.put("online_dict", onlineDictName);
        extras.put("click_count", String.valueOf(domainClickCount));
    }

    /**
     * Whether the package is a web browser, i.e. an app that opens http addresses.
     */
    public boolean isNavigationPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return getBrowserPackages().contains(packageName);
    }

    private synchronized Set<String> getBrowserPackages() {
        if (browserPackages == null) {
            final Set<String> packages = new HashSet<>();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            final List<ResolveInfo> infos = AppContext.getContext().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_ALL);
            for (ResolveInfo info : infos) {
                if (info.activityInfo != null) {
                    packages.add(info.activityInfo.packageName);
                }
            }
            browserPackages = packages;
        }
        return browserPackages;
    }

    /**
     * Reads the editor that input starts in: navigation applies to URI and web text fields of
     * browsers while the feature is supported.
     */
    public void updateEditorState(EditorInfo editorInfo) {
        if (editorInfo == null || TextUtils.isEmpty(editorInfo.packageName)) {
            currentPackage = "";
            isWebView = false;
            navigationActive = false;
            return;
        }
        currentPackage = editorInfo.packageName;
        final int category = InputTypeUtils.getInputCategory(editorInfo);
        final boolean addressField = category == CATEGORY_URI || category == CATEGORY_WEB_TEXT;
        isWebView = addressField && isNavigationPackage(editorInfo.packageName);
        navigationActive = isWebView && isNavigationSupported();
    }
}
