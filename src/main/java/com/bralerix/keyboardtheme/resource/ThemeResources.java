/*
 * Adapts an installed theme APK to the keyboard's theme interface. The constructor gives a
 * reflective AssetManager to a KeyboardThemeRenderer, which handles animations, sounds and per-key
 * icons. initialize(Context) then loads a full Resources for the APK, rejects the pack when none
 * of the probe drawables resolve, and preloads symbol icons and toolbar link settings. Every
 * resource is found with getIdentifier on "package:type/name", so names must match the pack
 * exactly. Attributes unknown to AttrResourceMap, and many lookups the pack cannot answer, fall
 * back to the inherited keyboardConfig.
 */
package com.bralerix.keyboardtheme.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.keyboardtheme.installedapk.AttrResourceMap;
import com.bralerix.keyboardtheme.installedapk.KeyboardThemeRenderer;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ThemeResources extends BaseKeyboardTheme {
    /**
     * The array index is the code passed to getSymbolDrawable and getDrawableAt;
     * loadSymbolDrawables keeps this order, so code 2 gives sym_keyboard_delete, and inserting a
     * name shifts every later code.
     */
    private static final String[] symbolKeyNames = {
            "undefined",
            "sym_keyboard_shift",
            "sym_keyboard_delete",
            "sym_keyboard_settings",
            "sym_keyboard_space",
            "sym_keyboard_return",
            "sym_keyboard_search_keyboard",
            "sym_keyboard_tab",
            "sym_keyboard_mic",
            "sym_keyboard_label_mic",
            "sym_keyboard_space",
            "sym_keyboard_shift_locked",
            "sym_keyboard_voice_off",
            "sym_keyboard_feedback_tab",
            "sym_keyboard_language_switch",
            "sym_keyboard_zwnj",
            "sym_keyboard_zwj",
            "sym_keyboard_smiley",
            "sym_keyboard_arrow_key_up",
            "sym_keyboard_arrow_key_down",
            "sym_keyboard_arrow_key_left",
            "sym_keyboard_arrow_key_right",
            "sym_keyboard_voice_key",
            "sym_keyboard_shift_key_shifted_locked",
            "sym_keyboard_number_grid"
    };

    /**
     * Probe names for validation: a pack passes if at least one of these drawables resolves.
     */
    private static final String[] fallbackKeyNames = {
            "sym_keyboard_delete_normal",
            "keyboard_background",
            "sym_keyboard_return_normal"
    };

    private boolean hasValidResources() {
        return hasAnyDrawable();
    }

    /**
     * Stops at the first name that loads; when themeResources is null every loadDrawable2 call
     * returns null, so the result is false.
     */
    private boolean hasAnyDrawable() {
        String[] keyNames = getKeyNames();
        for (String name : keyNames) {
            if (loadDrawable2(name) != null) {
                return true;
            }
        }
        return false;
    }

    private String[] getKeyNames() {
        return fallbackKeyNames;
    }

    /**
     * Built from the constructor's own AssetManager, separate from themeResources, so it can exist
     * even when initialize(Context) later fails.
     */
    private KeyboardThemeRenderer installedTheme;
    private String apkPath;
    private String packageName;

    public boolean hasToolbarAd = false;
    public String adUrl;
    public String webpageTitle;
    /**
     * Null until initialize(Context) loads it and passes validation, and set back to null when
     * validation fails; every lookup helper returns its empty value while it is null.
     */
    private Resources themeResources;
    /**
     * Holds only the suggestion-bar drawables, written all at once by loadSuggestionDrawables, so
     * a non-empty map means the full set is present.
     */
    private HashMap<String, Drawable> drawableCache2;

    /**
     * The asset manager may be null for an empty path or a reflection failure; the renderer is
     * still built with it.
     */
    public ThemeResources(String apkPath, String packageName) {
        this.apkPath = apkPath;
        this.packageName = packageName;
        this.drawableCache2 = new HashMap<>();
        AssetManager assetManager = ResourceLoader.createAssetManager(this.apkPath);
        installedTheme = new KeyboardThemeRenderer(assetManager);
    }

    /**
     * Checks only the package name and APK path through ThemeInfo.isAvailable; it loads no
     * resources and does not set themeResources.
     */
    public boolean initialize() {
        return toThemeInfo().isAvailable();
    }

    public String getApkPath() {
        return this.apkPath;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public ThemeInfo toThemeInfo() {
        ThemeInfo themeInfo = new ThemeInfo();
        themeInfo.packageName = getPackageName();
        themeInfo.apkPath = getApkPath();
        return themeInfo;
    }

    /**
     * Any failure, including themeResources still being null before initialize(Context), is
     * swallowed and leaves typeface null, and that null is still handed to Theme when it is
     * supported.
     */
    public void applyFont() {
        if (Font.isSupport()) {
            Typeface typeface = null;
            try {
                // Create the Typeface from Font File
                typeface = Typeface.createFromAsset(themeResources.getAssets(), "fonts/font.ttf");
            } catch (Exception e) {
            }
            if (Theme.isSupport()) {
                Theme.getInstance().setThemeFontType(typeface);
            }
        }
    }

    /**
     * Returns a resource name such as "com.example.theme:drawable/keyboard_preview", not a file
     * path, and does not check that the drawable exists.
     */
    public String getPreviewPath() {
        return getDrawablePath("keyboard_preview");
    }

    public Drawable getSearchIcon() {
        return loadDrawable2("sym_keyboard_search");
    }

    public final List<Drawable> symbolDrawables = new ArrayList<>();

    /**
     * Adds one entry per name, nulls included, so each list index stays equal to its index in
     * symbolKeyNames; calling it again appends a second block.
     */
    protected void loadSymbolDrawables() {
        for (String symbolKeyName : symbolKeyNames) {
            Drawable drawable = loadDrawable2(symbolKeyName);
            symbolDrawables.add(drawable);
        }
    }

    /**
     * Flag "1" needs only a URL, flag "2" needs both a URL and a page title; any other flag, or a
     * missing string, leaves the three fields unchanged.
     */
    private void loadToolbarAd() {
        String flag = getStringResource("keyboard_toolbar_ad_flag");
        if ("1".equalsIgnoreCase(flag)) {
            String url = getStringResource("keyboard_toolbar_ad_url");
            if (!TextUtils.isEmpty(url)) {
                this.hasToolbarAd = true;
                this.adUrl = url;
            }
        } else if ("2".equalsIgnoreCase(flag)) {
            String url = getStringResource("keyboard_toolbar_ad_url");
            String title = getStringResource("keyboard_toolbar_webpage_title");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                this.hasToolbarAd = true;
                this.adUrl = url;
                this.webpageTitle = title;
            }
        }
    }

    /**
     * All or nothing: the map is filled only when all four drawables resolve, so a partial pack
     * keeps returning false and is probed again on each call. The main-menu back entry reuses the
     * menu button drawable.
     */
    private boolean loadSuggestionDrawables() {
        if (drawableCache2.size() > 0) {
            return true;
        }
        Drawable menuButton = loadDrawable2(
                AttrResourceMap.getResourceName("suggestionMenuButton"));
        Drawable menuTheme = loadDrawable2(
                AttrResourceMap.getResourceName("suggestionMenuTheme"));
        Drawable voiceButton = loadDrawable2(
                AttrResourceMap.getResourceName("suggestionVoiceButton"));
        Drawable stickerButton = loadDrawable2(
                AttrResourceMap.getResourceName("suggestionStickerButton"));
        if (menuButton == null || menuTheme == null || voiceButton == null || stickerButton == null) {
            return false;
        }
        drawableCache2.put("suggestionMenuButton", menuButton);
        drawableCache2.put("suggestionMenuTheme", menuTheme);
        drawableCache2.put("suggestionVoiceButton", voiceButton);
        drawableCache2.put("suggestionStickerButton", stickerButton);
        drawableCache2.put("suggestionMainMenuBack", menuButton);
        return true;
    }

    private StateListDrawable keyPreviewBackground;

    /**
     * Built once and then reused; a null themeResources returns null without caching.
     * StateListDrawable uses the first state set that matches, so each edge-plus-more-keys entry
     * comes before its edge-only entry, and the empty set goes last as the catch-all. An edge pair
     * is added only when both of its drawables exist.
     */
    private StateListDrawable createKeyPreviewBackground() {
        if (themeResources == null) {
            return null;
        }
        if (keyPreviewBackground != null) {
            return keyPreviewBackground;
        }
        keyPreviewBackground = new StateListDrawable();

        Drawable leftEdgeDrawable = loadDrawable2("keyboard_key_feedback_left_background");
        Drawable leftEdgeMoreDrawable = loadDrawable2("keyboard_key_feedback_left_more_background");
        Drawable rightEdgeDrawable = loadDrawable2("keyboard_key_feedback_right_background");
        Drawable rightEdgeMoreDrawable = loadDrawable2("keyboard_key_feedback_right_more_background");

        if (leftEdgeDrawable != null && leftEdgeMoreDrawable != null) {
            keyPreviewBackground.addState(new int[]{
                    com.mittit.coolkeyboard.emoji.R.attr.state_left_edge,
                    com.mittit.coolkeyboard.emoji.R.attr.state_has_morekeys},
                    loadDrawable2("keyboard_key_feedback_left_more_background"));
            keyPreviewBackground.addState(new int[]{
                    com.mittit.coolkeyboard.emoji.R.attr.state_left_edge},
                    loadDrawable2("keyboard_key_feedback_left_background"));
        }
        if (rightEdgeDrawable != null && rightEdgeMoreDrawable != null) {
            keyPreviewBackground.addState(new int[]{
                    com.mittit.coolkeyboard.emoji.R.attr.state_right_edge,
                    com.mittit.coolkeyboard.emoji.R.attr.state_has_morekeys},
                    loadDrawable2("keyboard_key_feedback_right_more_background"));
            keyPreviewBackground.addState(new int[]{
                    com.mittit.coolkeyboard.emoji.R.attr.state_right_edge},
                    loadDrawable2("keyboard_key_feedback_right_background"));
        }
        keyPreviewBackground.addState(new int[]{
                com.mittit.coolkeyboard.emoji.R.attr.state_has_morekeys},
                loadDrawable2("keyboard_key_feedback_more_background"));
        keyPreviewBackground.addState(new int[]{},
                loadDrawable2("keyboard_key_feedback_background"));
        return keyPreviewBackground;
    }

    /**
     * Reads the pack's integer isFlatLayout; 0 when resources are not loaded, the package is
     * empty, the integer is missing or reading throws.
     */
    private int getFlatLayout() {
        if (themeResources == null) {
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        try {
            int flatLayoutResId = themeResources.getIdentifier(packageName + ":integer/isFlatLayout", null, null);
            if (flatLayoutResId != 0) {
                return themeResources.getInteger(flatLayoutResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps the attribute to the pack's color name through AttrResourceMap; def comes back for an
     * unmapped attribute, a missing color or a read error.
     */
    private int getColorOr(String attribute, int def) {
        String colorResourceId = AttrResourceMap.getResourceName(attribute);
        if (themeResources == null || colorResourceId == null) {
            return def;
        }
        if (TextUtils.isEmpty(packageName)) {
            return def;
        }

        try {
            int col = themeResources.getIdentifier(packageName + ":color/" + colorResourceId, null, null);
            if (col != 0) {
                return themeResources.getColor(col);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return def;
    }

    /**
     * Same lookup as getColorOr but returns the full state list, or null in every failure case.
     */
    private ColorStateList getThemeColorStateList(String attribute) {
        String colorResourceId = AttrResourceMap.getResourceName(attribute);
        if (themeResources == null || colorResourceId == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            int col = themeResources.getIdentifier(packageName + ":color/" + colorResourceId, null, null);
            if (col != 0) {
                return themeResources.getColorStateList(col);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up a string by its resource name in the pack, e.g. key app_name reads
     * "package:string/app_name"; null when absent or unreadable.
     */
    private String getStringResource(String key) {
        if (themeResources == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            int resId = themeResources.getIdentifier(packageName + ":string/" + key, null, null);
            if (resId != 0) {
                return themeResources.getString(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The context is stored before the checks, so renderer callbacks get it even when this returns
     * false. Resources must be loaded before hasValidResources probes them, and refreshConfig,
     * symbol loading and toolbar settings run only after validation passes.
     */
    public boolean initialize(Context context) {
        this.context = context;
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(apkPath)) {
            return false;
        }

        // May be null if loading failed; hasValidResources then finds no drawable and the method
        // returns false.
        themeResources = ResourceLoader.loadResources(context, apkPath);

        if (!hasValidResources()) {
            themeResources = null;
            return false;
        }

        refreshConfig();

        loadSymbolDrawables();
        loadToolbarAd();
        return true;
    }

    @Override
    protected int computeKind() {
        return 5;
    }

    @Override
    public BuiltinKeyboardTheme createKeyboardConfig() {
        // Colors, drawables and URIs the pack lacks come from this cached built-in style through
        // keyboardConfig.
        return ThemeManager.getInstance().getCachedTheme(R.style.KeyboardTheme_GORGEOUS);
    }

    @Override
    public void release() {
        keyboardConfig.release();
    }

    @Override
    public void reset() {
        // Only the renderer's sounds are cleared; loaded resources and caches stay.
        this.installedTheme.clearSounds();
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public boolean isPreviewable() {
        return installedTheme.hasSound();
    }

    @Override
    public boolean isAnimated() {
        return installedTheme.isEmojiPackageCompatible();
    }

    @Override
    public boolean isKeySupported(Key key) {
        return installedTheme.shouldHideHint(key);
    }

    /**
     * The package name is the key, so two instances built for the same package share one theme
     * key.
     */
    @Override
    protected String computeThemeKey() {
        return packageName;
    }

    @Override
    protected int computeLayoutType() {
        // Flat layouts map to 2, all others to 1
        return getFlatLayout() == 1 ? 2 : 1;
    }

    /**
     * The group is the pack's app_name string, or null when the pack does not define it.
     */
    @Override
    protected String computeThemeGroup() {
        return getStringResource("app_name");
    }

    @Override
    public List<KeyboardThemeRenderer.GravityIcon> getThemeItems() {
        return installedTheme.getGravityIcons();
    }

    @Override
    public boolean isImageSupported(ImageView imageView) {
        return installedTheme.showStartupImage(imageView, this, imageView.getContext());
    }

    @Override
    public int getKeySoundId(Key key, SoundPool sp) {
        return installedTheme.loadKeySound(key, sp, this, context);
    }

    @Override
    public Set<Key> getDisabledKeys() {
        return installedTheme.getAnimatingKeys();
    }

    @Override
    public long getDrawDelay(Key key, View preview) {
        return installedTheme.playPopupAnimation(key, preview, this, context);
    }

    @Override
    public long getDrawDelayAt(Key key, View parent, int index, int marginRight, int keyDrawX, int paddingRight) {
        return installedTheme.playClickAnimation(key, parent, index, marginRight, keyDrawX, paddingRight, this, context);
    }

    @Override
    public void bindKeyActionListener(Key key, View keyView, KeyActionListener listener) {
        installedTheme.playAnimation(key, keyView, listener, this, context);
    }

    @Override
    public float getKeyShadow(Key key) {
        return installedTheme.getRotation(key);
    }

    @Override
    public float getKeyWidthScale(Key key) {
        return installedTheme.getScaleX(key);
    }

    @Override
    public int getKeyLevel(Key key) {
        return installedTheme.getAlphaValue(key);
    }

    @Override
    public float getKeyScale(Key key) {
        return installedTheme.getScaleY(key);
    }

    @Override
    public float getKeyScaleX(Key key) {
        return installedTheme.getTranslationX(key);
    }

    @Override
    public float getKeyScaleY(Key key) {
        return installedTheme.getTranslationY(key);
    }

    @Override
    public float getKeyOffsetX(Key key) {
        return installedTheme.getPivotX(key);
    }

    @Override
    public float getKeyOffsetY(Key key) {
        return installedTheme.getPivotY(key);
    }

    @Override
    public long getStartDelay() {
        return installedTheme.getPopupAnimationTimeout();
    }

    @Override
    public long getFadeDuration() {
        return installedTheme.getAnimationTimeout();
    }

    /**
     * Unmapped keys ignore defaultValue and come from keyboardConfig. For mapped keys a pack color
     * replaces defaultValue; gestureTrailColor always comes from keyboardConfig even if the pack
     * defines it. For emojiBaseContainerColor the default becomes the default color of the emoji
     * tab label list, taken from the pack first and then from keyboardConfig, and a pack color for
     * the key still overrides it.
     */
    @Override
    public int getColor(String key, int defaultValue) {
        if (!AttrResourceMap.containsAttribute(key)) {
            return keyboardConfig.getInt(key);
        }
        defaultValue = getColorOr(key, defaultValue);
        switch (key) {
            case "gestureTrailColor":
                return keyboardConfig.getInt(key);
            case "emojiBaseContainerColor":
                ColorStateList cl = getThemeColorStateList("emojiTabLabelColor");
                if (cl == null) {
                    cl = keyboardConfig.getColorStateList("emojiTabLabelColor");
                }
                defaultValue = cl.getDefaultColor();
                return getColorOr(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Passes 0 as the default, so a mapped color the pack lacks reads as 0.
     */
    @Override
    public int getColorValue(String key) {
        return getColor(key, 0);
    }

    /**
     * For a mapped key the pack is the only source; a missing pack entry gives null, with no
     * fallback to keyboardConfig.
     */
    @Override
    public ColorStateList getColorStateList(String key) {
        if (!AttrResourceMap.containsAttribute(key)) {
            return keyboardConfig.getColorStateList(key);
        }
        return getThemeColorStateList(key);
    }

    @Override
    public Drawable getKeyDrawable(Key key) {
        return installedTheme.getKeyIcon(key, this);
    }

    /**
     * Code 6 reads sym_keyboard_search through getSearchIcon instead of list entry 6; any null
     * result, including an out-of-range code such as 40, falls back to keyboardConfig.getDrawable2
     * with the same code.
     */
    @Override
    public Drawable getDrawableAt(int code) {
        Drawable drawable;
        // Index 6 is the search key
        if (code == 6) {
            drawable = getSearchIcon();
        } else {
            drawable = getSymbolDrawable(code);
        }
        if (drawable == null) {
            drawable = keyboardConfig.getDrawable2(code);
        }
        return drawable;
    }

    @Override
    public Drawable decorateDrawable(Key key, Drawable override) {
        return installedTheme.getKeyBackground(key, this, override);
    }

    /**
     * Unmapped names go straight to keyboardConfig. Among mapped names, keyPreviewBG is assembled
     * from several pack drawables, suggestionMenuHide has no fallback, and the suggestion group
     * returns null unless all four pack drawables exist; any other name tries the pack first, then
     * keyboardConfig.
     */
    @Override
    public Drawable getDrawableByName(String name) {
        if (!AttrResourceMap.containsAttribute(name)) {
            return keyboardConfig.getDrawable3(name);
        }
        switch (name) {
            case "keyPreviewBG":
                return createKeyPreviewBackground();
            case "suggestionMenuHide":
                return getInstalledDrawable(name);
            case "suggestionMenuButton":
            case "suggestionMenuTheme":
            case "suggestionStickerButton":
            case "suggestionVoiceButton":
            case "suggestionMainMenuBack":
                if (!loadSuggestionDrawables()) {
                    return null;
                }
                return drawableCache2.get(name);
            default:
                Drawable drawable = getInstalledDrawable(name);
                if (drawable == null) {
                    drawable = keyboardConfig.getDrawable3(name);
                }
                return drawable;
        }
    }

    @Override
    public void onKeyReleased(Key key) {
        installedTheme.stopKeyAnimation(key);
    }

    @Override
    public void onViewBound(View view) {
        installedTheme.hideClickView(view);
    }

    @Override
    public void onRepeat(long delay) {
        installedTheme.hidePopupDelayed(delay);
    }

    @Override
    public void onTimeout(long delay) {
        installedTheme.hideLastKeyDelayed(delay);
    }

    @Override
    public void onTick(long delay) {
        installedTheme.hideClickDelayed(delay);
    }

    @Override
    public void onViewReleased(View view) {
        installedTheme.hidePopupView(view);
    }

    /**
     * Among mapped keys only keyboardBackgroundVideo can yield a Uri; every other mapped key
     * returns null.
     */
    @Override
    public Uri getUri(String key) {
        if (!AttrResourceMap.containsAttribute(key)) {
            return keyboardConfig.getUri(key);
        }
        switch (key) {
            case "keyboardBackgroundVideo":
                return getBackgroundVideoUri();
        }
        return null;
    }

    /**
     * The id belongs to the pack's Resources, so it is only meaningful together with
     * themeResources; 0 means absent or not loaded.
     */
    public int getDrawableId(String name) {
        if (themeResources == null || name == null) {
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        try {
            int resId = themeResources.getIdentifier(packageName + ":drawable/" + name, null, null);
            if (resId != 0) {
                return resId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only builds the name string; no lookup is done, so a returned path may name a drawable that
     * does not exist.
     */
    public String getDrawablePath(String name) {
        if (themeResources == null || name == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String path = packageName + ":drawable/" + name;
        return path;
    }

    @Override
    public Drawable getThemeDrawable(String name) {
        return installedTheme.loadThemeDrawable(name, this);
    }

    @Override
    public Drawable loadDrawable(String name) {
        return loadDrawable2(name);
    }

    /**
     * Central drawable lookup used by most getters here; returns null for a null name, unloaded
     * resources, a missing drawable, or a decode failure inside safeGetDrawable.
     */
    public Drawable loadDrawable2(String name) {
        if (themeResources == null || name == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            int resId = themeResources.getIdentifier(packageName + ":drawable/" + name, null, null);
            if (resId != 0) {
                Drawable drawable = safeGetDrawable(themeResources, resId);
                return drawable;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches Throwable rather than Exception, so errors such as OutOfMemoryError while decoding a
     * large bitmap also yield null.
     */
    private static Drawable safeGetDrawable(Resources resources, int resId) {
        try {
            return resources.getDrawable(resId);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Tween animation id in the pack's Resources, or 0 when missing or not loaded.
     */
    public int getAnimId(String name) {
        if (themeResources == null || name == null) {
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        try {
            int animId = themeResources.getIdentifier(packageName + ":anim/" + name, null, null);
            if (animId != 0) {
                return animId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Property animator id in the pack's Resources, or 0 when missing or not loaded.
     */
    public int getAnimatorId(String name) {
        if (themeResources == null || name == null) {
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        try {
            int animatorId = themeResources.getIdentifier(packageName + ":animator/" + name, null, null);
            if (animatorId != 0) {
                return animatorId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Raw resource id in the pack's Resources, or 0 when missing or not loaded.
     */
    public int getRawId(String name) {
        if (themeResources == null || name == null) {
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        try {
            int rawId = themeResources.getIdentifier(packageName + ":raw/" + name, null, null);
            if (rawId != 0) {
                return rawId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The list is empty before initialize(Context), so every code returns null until then; a
     * negative or too-large code also gives null.
     */
    public Drawable getSymbolDrawable(int code) {
        if (code >= 0 && code < symbolDrawables.size()) {
            return symbolDrawables.get(code);
        }
        return null;
    }

    public Uri getBackgroundVideoUri() {
        int resId = 0;
        String res = AttrResourceMap.getResourceName("keyboardBackgroundVideo");
        if (themeResources != null) {
            resId = themeResources.getIdentifier(packageName + ":raw/" + res, null, null);
        }
        if (resId > 0) {
            Uri uri = Uri.parse("android.resource://" + packageName + "/" + resId);
            return uri;
        }
        return null;
    }

    /**
     * Translates the attribute name into the pack's resource name first; when that mapping gives
     * null, loadDrawable2 returns null.
     */
    public Drawable getInstalledDrawable(String name) {
        String resourceName = AttrResourceMap.getResourceName(name);
        return loadDrawable2(resourceName);
    }

    @Override
    protected Drawable createDrawable() {
        return loadDrawable2("keyboard_preview");
    }

    /**
     * Passes the APK's parent directory, not the APK file itself, to FileUtils.delete, so
     * everything in that directory goes with it.
     */
    public void clearCache() {
        if (!TextUtils.isEmpty(apkPath)) {
            File file = new File(apkPath).getParentFile();
            if (FileUtils.exists(file)) {
                FileUtils.delete(file);
            }
        }
    }

    /**
     * The duration is the renderer's click animation timeout.
     */
    @Override
    public long getDurationMillis() {
        return installedTheme.getClickAnimationTimeout();
    }
}
