/*
 * Builds a keyboard theme from one of the app's built-in style resources. The constructor maps the
 * style id to its theme name, which throws for a style that BuiltinThemes does not list, and wraps
 * the inherited context in that style. loadStyleAttributes reads several styleable sections into
 * the inherited attributes map and the icon id table. It does this once, until applyTheme clears
 * the map and the flag, and the getters only see values after that load. Drawables are looked up
 * on demand, by numeric key or by attribute name, and kept in per-instance caches.
 */
package com.bralerix.keyboardtheme.attr;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.util2.DrawableUtils;

import java.util.HashMap;

public class BuiltinKeyboardTheme extends BaseKeyboardTheme {

    /**
     * Name from BuiltinThemes, returned as both the theme key and the theme group.
     */
    private final String themeName;
    private int styleResId;
    /**
     * Context themed with styleResId, so every styled attribute and drawable of this theme is
     * resolved against that style.
     */
    private ContextThemeWrapper themeContext;
    /**
     * Drawables built in code, keyed by attribute name; only the tinted voice key is stored here.
     */
    private HashMap<String, Object> resourceCache;
    /**
     * Set once loadStyleAttributes has filled attributes; applyTheme resets it.
     */
    private boolean styleApplied;

    /**
     * Drawables loaded by getDrawable3, keyed by attribute name.
     */
    private androidx.collection.ArrayMap<String, Drawable> drawableCacheByName;
    /**
     * Maps numeric icon keys to drawable resource ids and is filled by loadStyleAttributes; a key
     * that is not present reads as 0.
     */
    private SparseIntArray drawableResIds;

    public BuiltinKeyboardTheme(int initValue) {
        super(initValue);
        this.styleResId = initValue;
        // Throws IllegalArgumentException for a style id that is not a built-in theme, so only ids
        // known to BuiltinThemes may be passed in.
        this.themeName = BuiltinThemes.nameForStyleResId(styleResId);
        themeContext = new ContextThemeWrapper(context, styleResId);
        resourceCache = new HashMap<>();

        drawableCacheByName = new androidx.collection.ArrayMap<>();
        drawableResIds = new SparseIntArray();
    }

    public int initialize() {
        return styleResId;
    }

    public void loadStyleAttributes() {
        // Returns early after the first load so resources are not read again; applyTheme clears
        // the flag to force a fresh read.
        if (styleApplied) {
            return;
        }
        TypedArray keyboardAttr = themeContext.obtainStyledAttributes(styleResId,
                R.styleable.Keyboard);
        // Icon resource ids go into drawableResIds rather than attributes, so getDrawable2 can
        // resolve them later by numeric key.
        AttrValueLoader.loadIconResources(keyboardAttr, drawableResIds);
        AttrValueLoader.loadIconAlphabet(keyboardAttr, attributes);
        keyboardAttr.recycle();

        // The style ids below are read by index from the KeyboardTheme attributes
        TypedArray themeAttr = themeContext.obtainStyledAttributes(
                R.styleable.KeyboardTheme);


        // Each section below reads a sub-style id from the KeyboardTheme array by position. If the
        // theme leaves it unset, it falls back to the app's default style for that view. It then
        // reads that style with the matching styleable and recycles the array.
        int keyboardViewStyleId = themeAttr.getResourceId(
                2, R.style.KeyboardView);
        TypedArray keyboardViewAttr = themeContext.obtainStyledAttributes(
                keyboardViewStyleId, R.styleable.KeyboardView);
        AttrValueLoader.loadKeyboardBaseAttrs(keyboardViewAttr, attributes);
        keyboardViewAttr.recycle();

        // The same KeyboardView style is read a second time, with the Keyboard_Key styleable, for
        // the key values.
        TypedArray keyAttr = themeContext.obtainStyledAttributes(keyboardViewStyleId,
                R.styleable.Keyboard_Key);
        AttrValueLoader.loadKeyAttrs(keyAttr, attributes);
        keyAttr.recycle();

        int mainKeyboardViewStyleId = themeAttr.getResourceId(
                3, R.style.MainKeyboardView);
        TypedArray mainKeyboardViewAttr = themeContext.obtainStyledAttributes(
                mainKeyboardViewStyleId, R.styleable.MainKeyboardView);
        AttrValueLoader.loadGestureAttrs(mainKeyboardViewAttr, attributes);
        mainKeyboardViewAttr.recycle();

        int emojiPalettesViewStyle = themeAttr.getResourceId(
                0, R.style.EmojiPalettesView);
        TypedArray emojiAttr = themeContext.obtainStyledAttributes(emojiPalettesViewStyle,
                R.styleable.EmojiPalettesView);
        AttrValueLoader.loadEmojiAttrs(emojiAttr, attributes);
        emojiAttr.recycle();

        int moreKeysKeyboardViewStyleId = themeAttr.getResourceId(
                6,
                R.style.MoreKeysKeyboardView);
        // The more-keys style is likewise read twice, once for background values and once for key
        // text values.
        TypedArray moreKeysBackgroundAttr = themeContext.obtainStyledAttributes(
                moreKeysKeyboardViewStyleId, R.styleable.KeyboardView);
        AttrValueLoader.loadMoreKeysBackgroundAttrs(moreKeysBackgroundAttr, attributes);
        moreKeysBackgroundAttr.recycle();
        TypedArray moreKeysTextAttr = themeContext.obtainStyledAttributes(
                moreKeysKeyboardViewStyleId, R.styleable.Keyboard_Key);
        AttrValueLoader.loadMoreKeysTextAttrs(moreKeysTextAttr, attributes);
        moreKeysTextAttr.recycle();

        int moreKeysKeyboardContainerStyleId = themeAttr.getResourceId(
                4,
                R.style.MoreKeysKeyboardContainer);
        TypedArray moreKeysKeyboardBackgroundAttr = themeContext.obtainStyledAttributes(
                moreKeysKeyboardContainerStyleId, R.styleable.MoreKeysContainerView);
        AttrValueLoader.loadMoreKeyboardBackground(moreKeysKeyboardBackgroundAttr, attributes);
        moreKeysKeyboardBackgroundAttr.recycle();

        int suggestionStripArrayId = themeAttr.getResourceId(
                7, R.style.SuggestionStripView);
        TypedArray suggestionStripAttr = themeContext.obtainStyledAttributes(suggestionStripArrayId,
                R.styleable.SuggestionStripView);
        AttrValueLoader.loadSuggestionAttrs(suggestionStripAttr, attributes);
        suggestionStripAttr.recycle();

        int voiceBoardViewStyleId = themeAttr.getResourceId(
                9, R.style.VoiceBoardView);
        TypedArray voiceBoardAttr = themeContext.obtainStyledAttributes(
                voiceBoardViewStyleId, R.styleable.VoiceBoardView);
        AttrValueLoader.loadVoiceAttrs(voiceBoardAttr, attributes);
        voiceBoardAttr.recycle();

        // The outer array is recycled only after the last sub-style id has been taken from it.
        themeAttr.recycle();

        // Set last, so an exception part way through leaves the flag false and the next call reads
        // every section again.
        styleApplied = true;
    }

    @Override
    protected int computeKind() {
        return 1;
    }

    @Override
    public int getIntValue(String name, int defaultValue) {
        if (!attributes.containsKey(name)) {
            return defaultValue;
        }
        // emojiBaseContainerColor must be present in attributes to get here, but its value comes
        // from the default colour of emojiTabLabelColor. If that list is absent, it falls through
        // to its own stored value.
        switch (name) {
            case "emojiBaseContainerColor":
                ColorStateList colorStateList = getColorStateList("emojiTabLabelColor");
                if (colorStateList != null) {
                    return colorStateList.getDefaultColor();
                } else {
                    break;
                }
        }
        // A key that is present but mapped to null still yields defaultValue.
        Object value = attributes.get(name);
        // Text colors such as keyTextColor are stored as color state lists.
        return value instanceof ColorStateList ? ((ColorStateList) value).getDefaultColor() : value == null ? defaultValue : (Integer) value;
    }

    @Override
    public int getInt(String key) {
        // Keys that are not present read as 0.
        return getIntValue(key, 0);
    }

    @Override
    protected String computeThemeKey() {
        return themeName;
    }

    @Override
    protected String computeThemeGroup() {
        return themeName;
    }

    @Override
    protected int computeStyle() {
        // Variant 1 or 2 from BuiltinThemes; throws for an unknown style id.
        return BuiltinThemes.variantForStyle(styleResId);
    }

    @Override
    public ColorStateList getColorStateList(String key) {
        switch (key) {
            // More-keys text reuses the main keyboard's keyTextColor list instead of an entry of
            // its own.
            case "moreKeysKeyboardKeyTextColor":
                return (ColorStateList) attributes.get("keyTextColor");
        }
        return (ColorStateList) attributes.get(key);
    }

    @Override
    public Uri getUri(String attrName) {
        // No attribute of a built-in theme maps to a Uri.
        return null;
    }

    @Override
    protected Drawable createDrawable() {
        // One preview image per style from BuiltinThemes, loaded through the themed context.
        int previewResId = BuiltinThemes.previewResIdForStyle(styleResId);
        return themeContext.getResources().getDrawable(previewResId);
    }

    @Override
    public BuiltinKeyboardTheme createKeyboardConfig() {
        // The theme object itself serves as its keyboard config.
        return this;
    }

    @Override
    public void applyTheme() {
        // Clears the loaded values and the flag so that the next loadStyleAttributes call reads
        // the style again; until then the getters see an empty map.
        attributes.clear();
        styleApplied = false;
    }

    @Override
    public Drawable getDrawable2(int key) {
        // The numeric key is turned into its attribute name for the name-keyed resourceCache,
        // while drawableCache below is keyed by the number itself.
        String cacheKey = AttrValueLoader.getAttrName(key);
        Drawable drawable = (Drawable) resourceCache.get(cacheKey);
        if (drawable != null) {
            return drawable;
        }

        // The voice key is the mic icon tinted with keyTextColor in the Key.KEY_STATE_SET state.
        // Without that list the tint is -1, which as an ARGB int is opaque white. The result is
        // cached so the bitmap is built only once.
        if (TextUtils.equals(cacheKey, "voice_key")) {
            ColorStateList colorStateList = getColorStateList("keyTextColor");
            int intColor = colorStateList != null ? colorStateList.getColorForState(Key.KEY_STATE_SET, -1) : -1;
            Bitmap bitmap = DrawableUtils.createTintedBitmap(context.getResources(), R.drawable.ic_keyboard_mic, intColor);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            resourceCache.put(cacheKey, drawable);
            return drawable;
        }

        // Other keys come from the inherited drawableCache or are loaded from drawableResIds on
        // first use. An id of 0 means the theme has no icon for that key: null is returned and
        // nothing is cached, so the lookup repeats on each call.
        Drawable drawable1 = drawableCache.get(key);
        if (drawable1 == null) {
            int resId = drawableResIds.get(key);
            if (resId != 0) {
                drawable1 = themeContext.getResources().getDrawable(resId);
                drawableCache.put(key, drawable1);
            }
        }
        return drawable1;
    }

    @Override
    public Drawable getDrawable3(String attrName) {
        Drawable drawable = drawableCacheByName.get(attrName);
        if (drawable == null) {
            Object attr = attributes.get(attrName);
            if (attr == null) {
                return null;
            }
            // Named drawable attributes hold resource ids; an id of 0 leaves drawable null and
            // caches nothing.
            int resId = (Integer) attr;

            if (resId != 0) {
                drawable = themeContext.getResources().getDrawable(resId);
                drawableCacheByName.put(attrName, drawable);
            }
        }

        switch (attrName) {
            // A nine-patch background is returned as a fresh copy from its constant state on each
            // call, so a caller that changes its bounds or state does not touch the cached
            // instance or other callers' copies.
            case "android_background":
                if (drawable instanceof NinePatchDrawable) {
                    return drawable.getConstantState().newDrawable();
                }
                break;
        }
        // Built-in themes never provide suggestion menu icons
        switch (attrName) {
            case "suggestionMenuButton":
            case "suggestionMenuHide":
                // The drawable may already have been loaded and cached above; only the returned
                // value is cleared.
                drawable = null;
                break;
        }

        return drawable;
    }

}
