/*
 * Keeps one theme manager for the keyboard: a cache of built-in themes, lists of installed-APK,
 * custom and online themes, and the applied theme that every resource getter reads through
 * getTheme. initialize loads the built-in catalogue, then resolves a startup theme from saved
 * selections and commits it quietly through applyInternal. applyTheme persists the new theme's
 * kind through ThemeChecker, clears the saved records of the other kinds, swaps currentTheme, then
 * notifies listeners and sends broadcasts. The add methods replace an entry with the same key in
 * place or append it; the remove methods fall back to the default theme when the removed one is
 * applied.
 */
package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bluelinelabs.logansquare.LoganSquare;
import com.android.inputmethod.latin.SuggestionEngine;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.keyboardtheme.attr.BuiltinThemes;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledThemeConfig;
import com.bralerix.keyboardtheme.resource.ThemeResources;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.manager.MauiManager;
import com.bralerix.model.CustomTheme;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;
import com.bralerix.sound.SoundEvent;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PackageUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ThemeManager implements KeyboardTheme {
    /**
     * Makes initialize run its catalogue load and startup resolution once for the singleton.
     */
    private boolean initialized;
    /**
     * Names that isBuiltInThemeName accepts; loadBuiltInThemes loads only these unless
     * FeatureFlags.showAllBuiltinThemes is on.
     */
    private static final String[] BUILT_IN_THEME_NAMES = { "Default", "Galaxy", "TestPos", "Wind", "Anonymous" };
    /**
     * Keyed by style resource id and filled lazily by getBuiltInTheme; it also holds the Anonymous
     * theme, whose id is kept out of builtInThemeIds.
     */
    private SparseArray<BuiltinKeyboardTheme> builtInThemes;
    /**
     * ThemeImageCheck sets this to false when its check finishes.
     */
    boolean transitioning;
    /**
     * Package-visible so ThemeImageCheck can read it; null until resolveStartupTheme or applyTheme
     * assigns it.
     */
    BaseKeyboardTheme currentTheme;
    /**
     * Separate cache filled by getCachedTheme; its entries are not listed by getBuiltInThemes and
     * never become anonymousTheme.
     */
    private SparseArray<BuiltinKeyboardTheme> cachedThemes;
    private List<InstalledApkTheme> installedThemes;
    /**
     * Style ids in the order getBuiltInTheme first created them, which is the order
     * getBuiltInThemes returns.
     */
    private ArrayList<Integer> builtInThemeIds;
    /**
     * Final, so setOnlineThemes replaces the contents of this same list instead of swapping the
     * reference.
     */
    private final List<ThemeResources> onlineThemes;
    private List<CustomThemeResources> customThemes;
    private ThemeListeners themeListeners;
    /**
     * Set by getBuiltInTheme when the theme it creates has the key "Anonymous".
     */
    private BuiltinKeyboardTheme anonymousTheme;

    /**
     * Only ThemeManagerHolder calls this; every collection starts empty and currentTheme starts
     * null.
     */
    private ThemeManager() {
        builtInThemes = new SparseArray<>();
        cachedThemes = new SparseArray<>();
        builtInThemeIds = new ArrayList<>();
        installedThemes = new ArrayList<>();
        customThemes = new ArrayList<>();
        onlineThemes = new ArrayList<>();
        themeListeners = new ThemeListeners();
    }

    /**
     * The JVM initializes ThemeManagerHolder on the first call, so the single instance is created
     * lazily and exactly once.
     */
    public static ThemeManager getInstance() {
        return ThemeManagerHolder.INSTANCE;
    }

    /**
     * Commits a startup theme without applyTheme's side effects: no style attributes are loaded,
     * the previous theme is not reset, and no sound, listener call or broadcast happens. Going by
     * the casts, kind 1 is built-in, 2 installed APK, 3 custom and 5 online; any other kind
     * matches no case and so only clears all four saved records.
     */
    private void applyInternal(BaseKeyboardTheme startUp) {
        if (!isAnonymousTheme(startUp)) {
            switch (startUp.getKind()) {
                case 1:
                    ThemeChecker.saveBuiltinTheme((BuiltinKeyboardTheme) startUp);
                    break;
                case 2:
                    final InstalledApkTheme theme = (InstalledApkTheme) startUp;
                    ThemeChecker.saveInstalledTheme(theme, theme.getThemeId());
                    theme.applyFont();
                    break;
                case 3:
                    ThemeChecker.saveCustomTheme((CustomThemeResources) startUp);
                    break;
                case 5:
                    ThemeResources onlineTheme = (ThemeResources) startUp;
                    ThemeChecker.saveOnlineTheme(onlineTheme);
                    onlineTheme.applyFont();
                    break;
            }
            // Clearing every other kind's record leaves only this kind saved, so the next startup
            // resolution finds this theme.
            if (1 != startUp.getKind()) {
                ThemeChecker.clearBuiltinTheme();
            }
            if (2 != startUp.getKind()) {
                ThemeChecker.clearInstalledTheme();
            }
            if (5 != startUp.getKind()) {
                ThemeChecker.clearOnlineTheme();
            }
            if (3 != startUp.getKind()) {
                ThemeChecker.clearCustomTheme();
            }
        }
        // Only installed and online themes apply a font of their own, so for every other kind the
        // theme font type is reset to null and a previous theme's font does not linger.
        if (2 != startUp.getKind() && 5 != startUp.getKind()) {
            Theme.getInstance().setThemeFontType(null);
        }
        currentTheme = startUp;
    }

    /**
     * Exact, case-sensitive match; a null name matches nothing and returns false.
     */
    public static boolean isBuiltInThemeName(String theme) {
        for (String builtInTheme : ThemeManager.BUILT_IN_THEME_NAMES) {
            if (builtInTheme.equals(theme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Anonymous mode overrides every saved choice. Otherwise sources are tried in a fixed order:
     * saved built-in, custom (only with fontEnabled), installed (only with animationEnabled),
     * online, last applied, then the default. For example, with no saved built-in theme,
     * fontEnabled off and a saved installed theme, the installed theme wins and the online record
     * is never read. The result is never null because getDefaultTheme always returns a theme.
     */
    private void resolveStartupTheme(final Context context) {
        BaseKeyboardTheme startUp = null;
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.isAnonymousMode()) {
            final int style = BuiltinThemes.styleResIdForName("Anonymous");
            // Loading through getBuiltInTheme caches the theme and records it as anonymousTheme
            // instead of adding its id to the built-in list.
            final BuiltinKeyboardTheme builtIn = ThemeManager.getInstance().getBuiltInTheme(style);
            startUp = builtIn;
        }
        // Try each saved theme source in turn until one yields a theme.
        if (startUp == null) {
            startUp = ThemeChecker.loadSavedBuiltinTheme(context);
        }
        if (FeatureFlags.fontEnabled && startUp == null) {
            startUp = ThemeChecker.loadSavedCustomTheme(context);
        }
        if (FeatureFlags.animationEnabled && startUp == null) {
            startUp = ThemeChecker.loadSavedInstalledTheme(context);
        }
        if (startUp == null) {
            startUp = ThemeChecker.loadSavedOnlineTheme(context);
        }
        if (startUp == null) {
            startUp = ThemeChecker.loadLastAppliedTheme();
        }
        if (startUp == null) {
            startUp = getDefaultTheme();
        }
        this.applyInternal(startUp);
    }

    /**
     * Checks the full BuiltinThemes.THEME_NAMES list, not the five-name subset used by
     * isBuiltInThemeName.
     */
    private static boolean isBuiltInFontName(String theme) {
        for (String builtInTheme : BuiltinThemes.THEME_NAMES) {
            if (builtInTheme.equals(theme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the built-in cache and builtInThemeIds in THEME_NAMES order, skipping names outside
     * the five-name subset unless showAllBuiltinThemes is on.
     */
    private void loadBuiltInThemes() {
        final List<String> styles = new ArrayList<>();
        styles.addAll(Arrays.asList(BuiltinThemes.THEME_NAMES));
        for (final String style : styles) {
            if (!FeatureFlags.showAllBuiltinThemes && !isBuiltInThemeName(style)) {
                continue;
            }
            getBuiltInTheme(BuiltinThemes.styleResIdForName(style));
        }
        // The theme for the kept layout name is loaded even if the filter skipped it, and is
        // appended last. getBuiltInTheme deduplicates by style, so a name loaded in the loop is
        // not added twice.
        String font = KeyboardSettings.getKeepLayoutName();
        if (!TextUtils.isEmpty(font) && isBuiltInFontName(font)) {
            getBuiltInTheme(BuiltinThemes.styleResIdForName(font));
        }
    }

    /**
     * Ignores null. Built-in and Anonymous themes load their style attributes directly; the other
     * kinds load them through getKeyboardConfig before their selection is persisted.
     */
    public void applyTheme(BaseKeyboardTheme newTheme, boolean refresh) {
        if (newTheme == null) {
            return;
        }
        if (currentTheme != null) {
            currentTheme.applyTheme();
        }
        // Anonymous is loaded but neither saved nor allowed to clear the saved records, so the
        // user's earlier choice survives for the next startup outside anonymous mode.
        if (isAnonymousTheme(newTheme)) {
            ((BuiltinKeyboardTheme) newTheme).loadStyleAttributes();
        } else {
            switch (newTheme.getKind()) {
                case 1:
                    ((BuiltinKeyboardTheme) newTheme).loadStyleAttributes();
                    ThemeChecker.saveBuiltinTheme((BuiltinKeyboardTheme) newTheme);
                    break;
                case 2:
                    newTheme.getKeyboardConfig().loadStyleAttributes();
                    final InstalledApkTheme theme = (InstalledApkTheme) newTheme;
                    ThemeChecker.saveInstalledTheme(theme, theme.getThemeId());
                    theme.applyFont();
                    break;
                case 3:
                    newTheme.getKeyboardConfig().loadStyleAttributes();
                    ThemeChecker.saveCustomTheme((CustomThemeResources) newTheme);
                    break;
                case 5:
                    newTheme.getKeyboardConfig().loadStyleAttributes();
                    ThemeResources onlineTheme = (ThemeResources) newTheme;
                    ThemeChecker.saveOnlineTheme(onlineTheme);
                    onlineTheme.applyFont();
                    break;
            }
            if (1 != newTheme.getKind()) {
                ThemeChecker.clearBuiltinTheme();
            }
            if (2 != newTheme.getKind()) {
                ThemeChecker.clearInstalledTheme();
            }
            if (3 != newTheme.getKind()) {
                ThemeChecker.clearCustomTheme();
            }
            if (5 != newTheme.getKind()) {
                ThemeChecker.clearOnlineTheme();
            }
        }
        if (5 != newTheme.getKind() && 2 != newTheme.getKind()) {
            Theme.getInstance().setThemeFontType(null);
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        settings.setDefaultFlag(true);
        // The outgoing theme is reset before currentTheme is overwritten, since after the
        // assignment no reference to it remains here.
        if (currentTheme != null && currentTheme.isPreviewable()) {
            currentTheme.reset();
        }
        currentTheme = newTheme;
        // Previewable themes switch the key sound name to "Theme.Sound" and play that sound once
        // when sound is on by default.
        if (currentTheme.isPreviewable()) {
            Context context = AppContext.getContext();
            KeyboardSettings.setKeySoundName(context, "Theme.Sound");
            boolean isSoundOn = KeyboardSettings.isSoundOnDefault(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
            if (isSoundOn) {
                SuggestionEngine.getInstance().post(new SoundEvent("Theme.Sound"));
            }
        }
        // While a theme font type is in effect, the stored cool font style is cleared, so both are
        // never set together.
        if (Font.isSupport() && Font.getInstance().getThemeFontType(AppContext.getContext()) != null) {
            if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
                CoolFont.getInstance().writeCoolFontStyle(AppContext.getContext(), "");
            }
        }
        // Listeners run before the broadcasts. The refresh intent stays local to the app, and the
        // theme-applied intent carries the theme key as "name" and goes out only while
        // showAllBuiltinThemes is off.
        themeListeners.notifyThemeApplied(null);
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent("action_refresh_keyboard"));
        Intent intent = new Intent();
        intent.setAction("com.kikatech.keyboard.action.THEME_APPLIED");
        intent.putExtra("name", currentTheme.getThemeKey());
        if (!FeatureFlags.showAllBuiltinThemes) {
            MauiManager.getInstance().sendInfoBroadcast(AppContext.getContext(), intent);
        }
    }

    /**
     * This and the other resource getters delegate to getTheme, so a current theme must already be
     * set through initialize, getCurrentTheme or applyTheme.
     */
    @Override
    public int getIntOrDefault(final String param, final int defaultValue) {
        return getTheme().getIntValue(param, defaultValue);
    }

    @Override
    public Drawable getDrawableById(final int resId) {
        return getTheme().getDrawableById(resId);
    }

    @Override
    public int getResourceId(String resName) {
        return getTheme().getInt(resName);
    }

    @Override
    public Drawable getDrawableByName(String resName) {
        Drawable drawable = getTheme().getDrawableByName(resName);
        // State list drawables are shared, so hand out a fresh copy.
        if (drawable instanceof StateListDrawable) {
            return drawable.getConstantState().newDrawable();
        }
        return drawable;
    }

    @Override
    public ColorStateList getColorStateList(String resName) {
        return getTheme().getColorStateList(resName);
    }

    @Override
    public Uri getUri(String resName) {
        return getTheme().getUri(resName);
    }

    public boolean hasCustomThemes() {
        return ThemeChecker.hasCustomThemes(customThemes);
    }

    public boolean hasOnlineThemes() {
        return ThemeChecker.hasOnlineThemes(onlineThemes);
    }

    /**
     * Null-safe, and compares only the key, so a theme of any kind whose key is "Anonymous"
     * counts.
     */
    public boolean isAnonymousTheme(final BaseKeyboardTheme baseKeyboardTheme) {
        return baseKeyboardTheme != null && TextUtils.equals(baseKeyboardTheme.getThemeKey(), "Anonymous");
    }

    public void addThemeListener(final ThemeListeners.ThemeListener listener) {
        themeListeners.addThemeListener(listener);
    }

    public void removeThemeListener(final ThemeListeners.ThemeListener listener) {
        themeListeners.removeThemeListener(listener);
    }

    public void addFontListener(final ThemeListeners.ChangeListener listener) {
        themeListeners.addFontListener(listener);
    }

    /**
     * No-op unless FeatureFlags.fontEnabled is on.
     */
    public void removeFontListener(final ThemeListeners.ChangeListener listener) {
        if (FeatureFlags.fontEnabled) {
            themeListeners.removeFontListener(listener);
        }
    }

    /**
     * No-op unless FeatureFlags.animationEnabled is on.
     */
    public void addAnimationListener(final ThemeListeners.ChangeListener listener) {
        if (FeatureFlags.animationEnabled) {
            themeListeners.addAnimationListener(listener);
        }
    }

    public void addStateListener(final ThemeListeners.ChangeListener listener) {
        themeListeners.addStateListener(listener);
    }

    public BaseKeyboardTheme getTheme() {
        return currentTheme;
    }

    /**
     * With no current theme: id 0, kind 1 (built-in) and name "none".
     */
    public int getCurrentThemeId() {
        return (currentTheme != null) ? currentTheme.getStyle() : 0;
    }

    public int getCurrentThemeType() {
        return (currentTheme != null) ? currentTheme.getKind() : 1;
    }

    public String getCurrentThemeName() {
        return (currentTheme != null) ? currentTheme.getStyleName() : "none";
    }

    public boolean isListenerActive() {
        return themeListeners.isListenerActive();
    }

    /**
     * Builds a new list from builtInThemeIds, so the Anonymous theme and cachedThemes entries are
     * left out. getBuiltInTheme adds each id and its map entry together, so every id has an entry.
     */
    public List<BuiltinKeyboardTheme> getBuiltInThemes() {
        final List<BuiltinKeyboardTheme> builtInThemes = new ArrayList<>();
        for (int i = 0; i < builtInThemeIds.size(); ++i) {
            final BuiltinKeyboardTheme builtInTheme = this.builtInThemes.get(builtInThemeIds.get(i));
            builtInThemes.add(builtInTheme);
        }
        return builtInThemes;
    }

    /**
     * Returns the live list, so changes a caller makes act directly on the manager's state; the
     * same holds for the two getters below.
     */
    public List<InstalledApkTheme> getInstalledThemes() {
        return installedThemes;
    }

    public List<CustomThemeResources> getCustomThemes() {
        return customThemes;
    }

    public List<ThemeResources> getOnlineThemes() {
        return onlineThemes;
    }

    public boolean isCustomThemeActive() {
        return this.currentTheme != null && this.currentTheme.getKind() == 3;
    }

    /**
     * Creates, refreshes and caches a theme on first request for a style. For example, the first
     * call for GRAPHITE appends its id, and a second call returns the same object and leaves the
     * list unchanged.
     */
    public BuiltinKeyboardTheme getBuiltInTheme(final int style) {
        BuiltinKeyboardTheme theme = builtInThemes.get(style);
        if (theme == null) {
            theme = new BuiltinKeyboardTheme(style);
            theme.refreshConfig();
            builtInThemes.put(style, theme);
            if (TextUtils.equals("Anonymous", theme.getThemeKey())) {
                anonymousTheme = theme;
            } else {
                builtInThemeIds.add(style);
            }
        }
        return theme;
    }

    /**
     * Same lazy pattern in a separate map, so one style can have two distinct instances, one from
     * each method.
     */
    public BuiltinKeyboardTheme getCachedTheme(final int style) {
        BuiltinKeyboardTheme theme = cachedThemes.get(style);
        if (theme == null) {
            theme = new BuiltinKeyboardTheme(style);
            theme.refreshConfig();
            cachedThemes.put(style, theme);
        }
        return theme;
    }

    /**
     * Uses the GRAPHITE style; calling it also adds that theme to the built-in list if it was not
     * loaded yet.
     */
    public BuiltinKeyboardTheme getDefaultTheme() {
        return getBuiltInTheme(R.style.KeyboardTheme_GRAPHITE);
    }

    /**
     * Reloads the current theme's style attributes through its keyboard config; does nothing when
     * no theme is set.
     */
    public void releaseCurrentResources() {
        if (currentTheme != null) {
            currentTheme.getKeyboardConfig().loadStyleAttributes();
        }
    }

    /**
     * Removal uses equals. currentTheme must be set, since equals is called on it. When the
     * removed theme is the applied one, the default is applied through the full applyTheme path.
     */
    public void removeCustomTheme(final CustomThemeResources customTheme) {
        customThemes.remove(customTheme);
        final boolean hasCustomThemes = hasCustomThemes();
        customTheme.deleteThemeImage();
        if (!hasCustomThemes) {
            themeListeners.addStateListener(null);
        }
        if (currentTheme.equals(customTheme)) {
            applyDefaultTheme();
        }
    }

    public void applyDefaultTheme() {
        this.applyTheme(getDefaultTheme(), false);
    }

    /**
     * resolveStartupTheme writes currentTheme through applyInternal, which also persists or clears
     * the saved records. Restoring the previous value lets applyTheme treat the old theme as the
     * outgoing one, so it is reset and listeners and broadcasts fire.
     */
    public void reloadTheme(final Context context) {
        final BaseKeyboardTheme previous = currentTheme;
        resolveStartupTheme(context);
        final BaseKeyboardTheme resolved = currentTheme;
        currentTheme = previous;
        applyTheme(resolved, true);
    }

    /**
     * Built-in themes are loaded before resolution, so builtInThemeIds follows THEME_NAMES order
     * rather than starting with whichever theme startup picks.
     */
    public void initialize(Context c) {
        if (initialized) {
            return;
        }
        loadBuiltInThemes();
        resolveStartupTheme(c);
        initialized = true;
    }

    /**
     * Always builds a fresh theme from the context alone. An entry with the same key is replaced
     * at its position; otherwise the theme is appended.
     */
    public InstalledApkTheme getDefaultInstalledTheme(final Context context) {
        final InstalledApkTheme theme = new InstalledApkTheme(context);
        theme.refreshConfig();
        boolean alreadyAdded = false;
        for (int i = 0; i < installedThemes.size(); ++i) {
            if (TextUtils.equals(installedThemes.get(i).getThemeKey(), theme.getThemeKey())) {
                installedThemes.set(i, theme);
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            installedThemes.add(theme);
        }
        return theme;
    }

    /**
     * Looks up raw/theme_config by its full "package:raw/name" identifier, where 0 means not
     * found. Without a config, the pair is a one-element list and that same default installed
     * theme. With a config, a parse IOException or an empty list returns null. Otherwise each
     * entry is upserted into installedThemes, and the last entry flagged isDefault becomes the
     * second element. For example, [A, B default, C default] gives [A, B, C] and C; with no flag
     * it is null.
     */
    public Pair<List<InstalledApkTheme>, InstalledApkTheme> loadInstalledThemes(final Context context) {
        int themeConfig;
        try {
            themeConfig = context.getResources().getIdentifier(context.getPackageName() + ":raw/theme_config", null, null);
        } catch (Exception e) {
            themeConfig = 0;
        }
        final List<InstalledApkTheme> allThemes = new ArrayList<>();
        if (themeConfig <= 0) {
            final InstalledApkTheme defaultInstalledTheme = getDefaultInstalledTheme(context);
            allThemes.add(defaultInstalledTheme);
            return new Pair<>(allThemes, defaultInstalledTheme);
        }
        List<InstalledThemeConfig> list;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(themeConfig);
            list = LoganSquare.parseList(inputStream, InstalledThemeConfig.class);
        } catch (IOException e) {
            LogUtil.logError("ThemeManager", e, false);
            return null;
        } finally {
            FileUtils.closeQuietly((Closeable) inputStream);
        }
        if (list == null || list.size() == 0) {
            return null;
        }
        InstalledApkTheme defaultTheme = null;
        for (final InstalledThemeConfig config : list) {
            final InstalledApkTheme theme = new InstalledApkTheme(context, config.packageName, config.themeId);
            theme.refreshConfig();
            boolean alreadyAdded = false;
            for (int i = 0; i < installedThemes.size(); ++i) {
                if (TextUtils.equals(installedThemes.get(i).getThemeKey(), theme.getThemeKey())) {
                    installedThemes.set(i, theme);
                    alreadyAdded = true;
                    break;
                }
            }
            if (!alreadyAdded) {
                installedThemes.add(theme);
            }
            if (config.isDefault) {
                defaultTheme = theme;
            }
            allThemes.add(theme);
        }
        return new Pair<>(allThemes, defaultTheme);
    }

    /**
     * Upserts by theme key and returns the new instance even when it replaced an existing one.
     */
    public CustomThemeResources addCustomTheme(final CustomTheme customTheme2) {
        final CustomThemeResources theme = new CustomThemeResources(customTheme2);
        theme.refreshConfig();
        boolean alreadyAdded = false;
        for (int i = 0; i < customThemes.size(); ++i) {
            if (TextUtils.equals(customThemes.get(i).getThemeKey(), theme.getThemeKey())) {
                customThemes.set(i, theme);
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            customThemes.add(theme);
        }
        return theme;
    }

    /**
     * Returns null and leaves the list unchanged when the theme fails to initialize. Matching uses
     * the package name, not the theme key.
     */
    public ThemeResources addOnlineTheme(final String apkPath, final String pkg) {
        final ThemeResources theme = new ThemeResources(apkPath, pkg);
        final Context context = AppContext.getContext();
        if (!theme.initialize(context)) {
            return null;
        }
        boolean alreadyAdded = false;
        for (int i = 0; i < onlineThemes.size(); ++i) {
            if (TextUtils.equals(onlineThemes.get(i).getPackageName(), pkg)) {
                onlineThemes.set(i, theme);
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            onlineThemes.add(theme);
        }
        return theme;
    }

    public InstalledApkTheme addInstalledTheme(final Context context, final String pkg, final String themeId) {
        final InstalledApkTheme theme = new InstalledApkTheme(context, pkg, themeId);
        theme.refreshConfig();
        boolean alreadyAdded = false;
        for (int i = 0; i < installedThemes.size(); ++i) {
            if (TextUtils.equals(installedThemes.get(i).getThemeKey(), theme.getThemeKey())) {
                installedThemes.set(i, theme);
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            installedThemes.add(theme);
        }
        return theme;
    }

    public void setCustomThemes(final List<CustomThemeResources> customThemes) {
        this.customThemes.clear();
        this.customThemes.addAll(customThemes);
    }

    /**
     * Same flow as removeCustomTheme: cached data is cleared, and the default is applied if this
     * theme is the current one. currentTheme must be set.
     */
    public void removeOnlineTheme(final ThemeResources theme) {
        onlineThemes.remove(theme);
        final boolean hasOnlineThemes = hasOnlineThemes();
        theme.clearCache();
        if (!hasOnlineThemes) {
            themeListeners.addAnimationListener(null);
        }
        if (currentTheme.equals(theme)) {
            applyDefaultTheme();
        }
    }

    /**
     * Sorts by InstalledApkTheme's natural order. If the applied installed theme is missing from
     * the new list, its package is checked. Only when that package is unavailable does the manager
     * switch to the default, reapplying the sound setting if the theme sound was selected. If the
     * package is still available, the theme stays current even though it is not listed.
     */
    public void setInstalledThemes(List<InstalledApkTheme> themes) {
        this.installedThemes.clear();
        this.installedThemes.addAll(themes);
        Collections.sort(this.installedThemes);
        if (this.currentTheme != null &&
                this.currentTheme.getKind() == 2 &&
                installedThemes.contains(currentTheme) == false) {
            Context context = AppContext.getContext();
            String pkgName = ((InstalledApkTheme) currentTheme).initialize();
            // The applied theme's package is gone; fall back to the default theme.
            if (PackageUtil.isPackageAvailable(context, pkgName) == false) {
                this.applyDefaultTheme();
                String theme = KeyboardSettings.getKeySoundName(AppContext.getContext(), "Default");
                if ("Theme.Sound".equals(theme)) {
                    KeyboardSettings.applySoundSetting(AppContext.getContext());
                }
            }
        }
    }

    public void setOnlineThemes(List<ThemeResources> themes) {
        this.onlineThemes.clear();
        this.onlineThemes.addAll(themes);
    }

    public void notifyThemeChanged() {
        themeListeners.notifyThemeChanged();
    }

    /**
     * Only fires while FeatureFlags.fontEnabled is on; notifyPreviewChanged is gated the same way
     * by animationEnabled.
     */
    public void notifyFontChanged() {
        if (FeatureFlags.fontEnabled) {
            themeListeners.notifyFontChanged();
        }
    }

    public void notifyPreviewChanged() {
        if (FeatureFlags.animationEnabled) {
            themeListeners.notifyPreviewChanged();
        }
    }

    public void notifyCurrentTheme() {
        if (themeListeners != null) {
            themeListeners.notifyThemeApplied(null);
        }
    }

    /**
     * Triggers initialize on first use. Resolution always ends with a theme and applyTheme ignores
     * null, so the result is non-null afterwards.
     */
    public BaseKeyboardTheme getCurrentTheme(Context c) {
        if (currentTheme == null) {
            initialize(c);
        }
        return currentTheme;
    }

    /**
     * Compares kind and key rather than identity, so a rebuilt instance of the applied theme, such
     * as one returned by addInstalledTheme, still counts as current.
     */
    public boolean isCurrentTheme(final BaseKeyboardTheme targetTheme) {
        return currentTheme != null && targetTheme != null && currentTheme.getKind() == targetTheme.getKind() &&
                TextUtils.equals(currentTheme.getThemeKey(), targetTheme.getThemeKey());
    }

    /**
     * True only when the current theme is online (kind 5) and its key equals the non-empty package
     * name.
     */
    public boolean isSelectedFont(final String packageName) {
        return currentTheme != null && !TextUtils.isEmpty(packageName) && currentTheme.getKind() == 5 &&
                TextUtils.equals(packageName, currentTheme.getThemeKey());
    }

    /**
     * Skips null entries and invalid matches and keeps scanning, so a later valid entry with the
     * same package still returns true. getOnlineTheme uses the same scan and returns that entry.
     */
    public boolean isOnlineThemeInstalled(String themePkgName) {
        if (TextUtils.isEmpty(themePkgName)) {
            return false;
        }
        for (ThemeResources onlineTheme : onlineThemes) {
            if (onlineTheme == null) {
                continue;
            }
            if (TextUtils.equals(themePkgName, onlineTheme.getPackageName())) {
                if (onlineTheme.isValid() == false) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public ThemeResources getOnlineTheme(String themePkgName) {
        if (TextUtils.isEmpty(themePkgName)) {
            return null;
        }
        for (ThemeResources onlineTheme : onlineThemes) {
            if (onlineTheme == null) {
                continue;
            }
            if (TextUtils.equals(themePkgName, onlineTheme.getPackageName())) {
                if (onlineTheme.isValid() == false) {
                    continue;
                }
                return onlineTheme;
            }
        }
        return null;
    }

    /**
     * Initialized by the JVM only when getInstance first reads INSTANCE.
     */
    private static class ThemeManagerHolder {
        private static final ThemeManager INSTANCE;

        static {
            INSTANCE = new ThemeManager();
        }
    }
}
