/*
 * Presents the package of the supplied Context as a keyboard theme. Colors, drawables, color state
 * lists and URIs are first checked against AttrResourceMap. Mapped names are resolved in the
 * package through ThemeResources, while unmapped names, and several misses, fall back to the
 * built-in keyboardConfig. Two maps cache the drawables that are built or gathered here. Sounds,
 * click and popup animations, startup images and per-key transforms are forwarded to a
 * KeyboardThemeRenderer. Themes sort by install time, with the newest first.
 */
package com.bralerix.keyboardtheme.installedapk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.util2.DrawableUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class InstalledApkTheme extends BaseKeyboardTheme implements Comparable {
    private Context themeContext;
    /**
     * Keyed by drawable index. getDrawableById stores only two entries here: the search icon
     * (index 6) and the tinted mic fallback (index 22).
     */
    private HashMap<Integer, Object> drawableCache;
    /**
     * Renderer for key sounds, animations, popups, startup images and per-key transforms; most of
     * the overrides below only forward to it.
     */
    private KeyboardThemeRenderer feedback;
    private long installTime;
    private String packageName;
    private ThemeResources resourceHelper;
    /**
     * Holds four suggestion-strip buttons plus a back entry. loadSuggestionDrawables fills all of
     * them at once or leaves the map empty.
     */
    private HashMap<String, Drawable> suggestionCache;
    private String themeId;
    /**
     * Passed to ThemeResources as the suffix for every resource name, and appended to the theme
     * key.
     */
    private String variant = null;

    public InstalledApkTheme(Context context) {
        this(context, "", null);
    }

    /**
     * packageName must be set before readInstallTime, which reads it. Building ThemeResources here
     * resolves the whole indexed drawable table and the toolbar ad strings straight away.
     */
    public InstalledApkTheme(Context context, String variant, String themeId) {
        super(context);
        this.variant = variant;
        this.themeId = themeId;
        this.themeContext = context;
        this.packageName = context.getPackageName();
        this.installTime = readInstallTime();
        this.resourceHelper = new ThemeResources(this.themeContext, this.variant);
        this.drawableCache = new HashMap<>();
        this.suggestionCache = new HashMap<>();
        this.feedback = new KeyboardThemeRenderer(this.themeContext);
    }

    private long readInstallTime() {
        try {
            long installTime = context.getPackageManager().getPackageInfo(this.packageName, 0).firstInstallTime;
            // Install times under 1000 are raised to 1000; for example, 0 becomes 1000. So a found
            // package never reports less than 1000, and only a missing package returns 0.
            return installTime < 1000 ? 1000 : installTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * All-or-nothing. If any of the four button drawables is missing, nothing is cached and false
     * is returned, so the lookups run again on the next call. A non-empty cache returns true at
     * once.
     */
    private boolean loadSuggestionDrawables() {
        if (this.suggestionCache.size() > 0) {
            return true;
        }
        Drawable menuButton = this.resourceHelper.getDrawableByName(AttrResourceMap.getResourceName("suggestionMenuButton"));
        Drawable menuTheme = this.resourceHelper.getDrawableByName(AttrResourceMap.getResourceName("suggestionMenuTheme"));
        Drawable voiceButton = this.resourceHelper.getDrawableByName(AttrResourceMap.getResourceName("suggestionVoiceButton"));
        Drawable stickerButton = this.resourceHelper.getDrawableByName(AttrResourceMap.getResourceName("suggestionStickerButton"));
        if (!(menuButton == null || menuTheme == null ||
                voiceButton == null || stickerButton == null)) {
            this.suggestionCache.put("suggestionMenuButton", menuButton);
            this.suggestionCache.put("suggestionMenuTheme", menuTheme);
            this.suggestionCache.put("suggestionVoiceButton", voiceButton);
            this.suggestionCache.put("suggestionStickerButton", stickerButton);
            // The back entry reuses the menu button drawable object.
            this.suggestionCache.put("suggestionMainMenuBack", menuButton);
            return true;
        }
        return false;
    }

    @Override
    public long getDurationMillis() {
        return this.feedback.getClickAnimationTimeout();
    }

    public String initialize() {
        return this.packageName;
    }

    public long getInstallTime() {
        return this.installTime;
    }

    public ThemeResources getResourceHelper() {
        return this.resourceHelper;
    }

    public void applyFont() {
        this.resourceHelper.loadFont();
    }

    public String getThemeId() {
        return this.themeId;
    }

    @Override
    protected int computeKind() {
        return 2;
    }

    @Override
    public int getKeySoundId(Key key, SoundPool soundPool) {
        return this.feedback.loadKeySound(key, soundPool, this.resourceHelper, this.themeContext);
    }

    /**
     * A later install sorts first; for example, 2000 against 1000 gives -1. Equal install times
     * compare as 0.
     */
    public int compareInstallTime(InstalledApkTheme installedApkTheme) {
        if (this == installedApkTheme) {
            return 0;
        }
        return Long.compare(installedApkTheme.getInstallTime(), getInstallTime());
    }

    @Override
    public int getColor(String attrName, int defaultColor) {
        // Unmapped attributes come from the built-in configuration and ignore defaultColor.
        if (!AttrResourceMap.containsAttribute(attrName)) {
            return this.keyboardConfig.getInt(attrName);
        }
        int color = this.resourceHelper.getColorByName(AttrResourceMap.getResourceName(attrName), defaultColor);
        switch (attrName) {
            case "gestureTrailColor":
                return this.keyboardConfig.getInt(attrName);
            // The fallback here is the default color of emojiTabLabelColor, taken from the package
            // or else from the built-in configuration. For example, if emoji_text_color is absent,
            // the tab label's default color is returned.
            case "emojiBaseContainerColor":
                ColorStateList colorStateListByName = this.resourceHelper.getColorStateListByName(AttrResourceMap.getResourceName("emojiTabLabelColor"));
                if (colorStateListByName == null) {
                    colorStateListByName = this.keyboardConfig.getColorStateList("emojiTabLabelColor");
                }
                return this.resourceHelper.getColorByName(AttrResourceMap.getResourceName(attrName), colorStateListByName.getDefaultColor());
            default:
                // Other mapped attributes return the package color, or defaultColor when the
                // package lacks it.
                return color;
        }
    }

    @Override
    public long getDrawDelay(Key key, View view) {
        return this.feedback.playPopupAnimation(key, view, this.resourceHelper, this.themeContext);
    }

    @Override
    public long getDrawDelayAt(Key key, View view, int centerX, int centerY, int keyWidth, int keyHeight) {
        return this.feedback.playClickAnimation(key, view, centerX, centerY, keyWidth, keyHeight, this.resourceHelper, this.themeContext);
    }

    @Override
    public Drawable getDrawableById(int i) {
        // Cached entries win, so the package is not asked again for indices 6 and 22.
        Drawable drawable = (Drawable) this.drawableCache.get(i);
        if (drawable != null) {
            return drawable;
        }
        drawable = this.resourceHelper.getDrawableById(i);
        // Index 6 always uses sym_keyboard_search from the package and replaces the table entry
        // even when that entry was found. If the search icon is missing, nothing is cached and the
        // built-in drawable is used below.
        if (i == 6) {
            drawable = this.resourceHelper.getSearchDrawable();
            if (drawable != null) {
                this.drawableCache.put(i, drawable);
            }
        } else if (drawable == null && i == 22) {
            // Tint the built-in mic icon with the theme's key text color
            ColorStateList colorStateList = getColorStateList("keyTextColor");
            // Without a color state list for keyTextColor, the tint value is -1.
            int colorForState = colorStateList != null ? colorStateList.getColorForState(Key.STATE_NORMAL, -1) : -1;
            Bitmap bitmap = DrawableUtils.createTintedBitmap(context.getResources(), R.drawable.ic_keyboard_mic, colorForState);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            this.drawableCache.put(i, drawable);
        }
        // Any index still without a drawable falls back to the built-in configuration.
        // Out-of-range indices get null from ThemeResources, so they fall back as well.
        return drawable == null ? this.keyboardConfig.getDrawableById(i) : drawable;
    }

    @Override
    public Drawable decorateDrawable(Key key, Drawable drawable) {
        return this.feedback.getKeyBackground(key, this.resourceHelper, drawable);
    }

    @Override
    public Drawable getDrawableByName(String attrName) {
        // Unmapped names come from the built-in configuration.
        if (!AttrResourceMap.containsAttribute(attrName)) {
            return this.keyboardConfig.getDrawableByName(attrName);
        }
        switch (attrName) {
            case "keyPreviewBG":
                // Returns the cached state list built from the package's key feedback backgrounds,
                // not the mapped resource name.
                return this.resourceHelper.getKeyFeedbackDrawable();
            case "suggestionMenuHide":
                // No built-in fallback here: a missing icon gives null.
                return this.resourceHelper.getDrawableByName(AttrResourceMap.getResourceName(attrName));
            case "suggestionMenuButton":
            case "suggestionMenuTheme":
            case "suggestionStickerButton":
            case "suggestionVoiceButton":
            case "suggestionMainMenuBack":
                // These five names return null unless all four button drawables exist in the
                // package.
                if (loadSuggestionDrawables()) {
                    return this.suggestionCache.get(attrName);
                }
                return null;
            default:
                // Other mapped names fall back to the built-in drawable when the package lacks
                // them.
                Drawable drawableByName = this.resourceHelper.getDrawableByName(AttrResourceMap.getResourceName(attrName));
                return drawableByName == null ? this.keyboardConfig.getDrawableByName(attrName) : drawableByName;
        }
    }

    @Override
    public void onTick(long j) {
        this.feedback.hideClickDelayed(j);
    }

    @Override
    public void onViewBound(View view) {
        this.feedback.hideClickView(view);
    }

    @Override
    public void bindKeyActionListener(Key key, View view, KeyActionListener keyActionListener) {
        this.feedback.playAnimation(key, view, keyActionListener, this.resourceHelper, this.themeContext);
    }

    @Override
    public boolean isImageSupported(ImageView imageView) {
        return this.feedback.showStartupImage(imageView, this.resourceHelper, this.themeContext);
    }

    @Override
    public boolean isKeySupported(Key key) {
        return this.feedback.shouldHideHint(key);
    }

    @Override
    public int getIntValue(String attrName) {
        // Routes through getColor with 0 as the default, so a mapped color the package lacks
        // yields 0.
        return getColor(attrName, 0);
    }

    @Override
    public Drawable getKeyDrawable(Key key) {
        return this.feedback.getKeyIcon(key, this.resourceHelper);
    }

    @Override
    public void onTimeout(long j) {
        this.feedback.hideLastKeyDelayed(j);
    }

    @Override
    public void onViewReleased(View view) {
        this.feedback.hidePopupView(view);
    }

    @Override
    public ColorStateList getColorStateList(String attrName) {
        // Mapped names never fall back: null means the package has no such color resource.
        if (AttrResourceMap.containsAttribute(attrName)) {
            return this.resourceHelper.getColorStateListByName(AttrResourceMap.getResourceName(attrName));
        }
        return this.keyboardConfig.getColorStateList(attrName);
    }

    @Override
    protected String computeThemeGroup() {
        // Reads the package's app_name string with the variant suffix applied, and gives null if
        // it is absent.
        return this.resourceHelper.getStringResource(this.themeContext, "app_name");
    }

    @Override
    public void onRepeat(long j) {
        this.feedback.hidePopupDelayed(j);
    }

    @Override
    public void onKeyReleased(Key key) {
        this.feedback.stopKeyAnimation(key);
    }

    @Override
    public int compareTo(Object obj) {
        // The cast means an argument of any other type throws ClassCastException.
        return compareInstallTime((InstalledApkTheme) obj);
    }

    @Override
    public float getKeyScaleX(Key key) {
        return this.feedback.getTranslationX(key);
    }

    @Override
    public Uri getResourceUri(String attrName) {
        if (!AttrResourceMap.containsAttribute(attrName)) {
            return this.keyboardConfig.getResourceUri(attrName);
        }
        // Only keyboardBackgroundVideo resolves to a URI. Other mapped names return null without
        // consulting the built-in configuration.
        if (!attrName.equals("keyboardBackgroundVideo")) {
            return null;
        }
        return this.resourceHelper.getRawUri(AttrResourceMap.getResourceName(attrName));
    }

    @Override
    protected String computeThemeKey() {
        // With the one-argument constructor the variant is empty, so the key is just the package
        // name.
        return this.packageName + this.variant;
    }

    @Override
    public float getKeyScaleY(Key key) {
        return this.feedback.getTranslationY(key);
    }

    @Override
    protected int computeStyle() {
        // A flat-layout integer of 1 gives 2. Any other value, including 0 for a missing resource,
        // gives 1.
        return this.resourceHelper.getFlatLayoutFlag() == 1 ? 2 : 1;
    }

    @Override
    public Drawable getDrawableForName(String drawableName) {
        return this.feedback.loadThemeDrawable(drawableName, this);
    }

    @Override
    public int getKeyAlpha(Key key) {
        return this.feedback.getAlphaValue(key);
    }

    @Override
    public Drawable loadDrawable(String name) {
        return this.resourceHelper.getDrawableByName(name);
    }

    @Override
    public boolean isAnimated() {
        return this.feedback.isEmojiPackageCompatible();
    }

    @Override
    public float getKeyBrightness(Key key) {
        // Returns the renderer's X scale. Among the neighbouring methods, getKeyScale returns its
        // Y scale, getKeyShadow its rotation, getKeyScaleX and getKeyScaleY its translations, and
        // the offset methods its pivots.
        return this.feedback.getScaleX(key);
    }

    @Override
    public List<KeyboardThemeRenderer.GravityIcon> getThemeItems() {
        return this.feedback.getGravityIcons();
    }

    @Override
    public float getKeyScale(Key key) {
        return this.feedback.getScaleY(key);
    }

    @Override
    public float getKeyShadow(Key key) {
        return this.feedback.getRotation(key);
    }

    @Override
    public float getKeyOffsetX(Key key) {
        return this.feedback.getPivotX(key);
    }

    @Override
    public float getKeyOffsetY(Key key) {
        return this.feedback.getPivotY(key);
    }

    @Override
    protected Drawable createDrawable() {
        try {
            // Loads keyboard_preview plus the suffix. A missing resource yields id 0, getDrawable
            // throws, and null is returned.
            return this.themeContext.getResources().getDrawable(this.resourceHelper.getDrawableResourceId(this.themeContext, "keyboard_preview"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BuiltinKeyboardTheme createKeyboardConfig() {
        // Returns the cached built-in theme for KeyboardTheme_GORGEOUS.
        return ThemeManager.getInstance().getCachedTheme(R.style.KeyboardTheme_GORGEOUS);
    }

    @Override
    public void applyTheme() {
        this.keyboardConfig.applyTheme();
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public void reset() {
        // Only the renderer's loaded sounds are cleared; both drawable caches keep their entries.
        this.feedback.clearSounds();
    }

    @Override
    public boolean isPreviewable() {
        return this.feedback.hasSound();
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public Set<Key> getDisabledKeys() {
        return this.feedback.getAnimatingKeys();
    }

    @Override
    public long getFadeDuration() {
        return this.feedback.getAnimationTimeout();
    }

    @Override
    public long getStartDelay() {
        return this.feedback.getPopupAnimationTimeout();
    }
}
