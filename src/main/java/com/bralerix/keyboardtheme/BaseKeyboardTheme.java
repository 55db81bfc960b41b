package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.keyboardtheme.external.ExternalTheme;
import com.bralerix.keyboardtheme.installedapk.KeyboardThemeRenderer;
import com.bralerix.model.CustomTheme;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base of every keyboard theme. Kinds: 1 built-in, 2 installed APK, 3 custom, 5 online.
 * refreshConfig caches kind, key, group, style and the built-in fallback theme (keyboardConfig)
 * from the compute/create hooks; ThemeManager calls it once a theme is fully built.
 *
 * Several lookups exist under more than one name because the subclasses override different
 * ones. Each name falls through to the next one until a subclass override answers; callers use
 * the first name of each chain.
 */
public abstract class BaseKeyboardTheme implements ExternalTheme {

    /** Key codes of the keys a theme config styles by code rather than by grid position. */
    private static final int CODE_ENTER = 10;
    private static final int CODE_SPACE = 32;
    private static final int CODE_SHIFT = -1;
    private static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    private static final int CODE_DELETE = -5;
    private static final int CODE_EMOJI = -11;
    private static final int CODE_SHIFT_ENTER = -12;

    /** Keyboard element ids, as used by Key.getLayoutId. */
    private static final int ELEMENT_SYMBOLS = 5;
    private static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    private static final int ELEMENT_PHONE = 7;
    private static final int ELEMENT_PHONE_SYMBOLS = 8;
    private static final int ELEMENT_NUMBER = 9;
    private static final int ELEMENT_FIRST_TEMPLATE = 10;

    protected Context context;
    /** Attribute values by name, filled by built-in themes from their style. */
    protected final ArrayMap<String, Object> attributes = new ArrayMap<>();
    /** Icon drawables by icon index. */
    protected final SparseArray<Drawable> drawableCache = new SparseArray<>();
    /** Built-in theme that answers every lookup this theme does not handle itself. */
    protected BuiltinKeyboardTheme keyboardConfig;
    /** 2 for flat layouts, 1 otherwise. */
    protected int style;

    private int themeResId;
    private int kind;
    private String themeKey;
    private String themeGroup;
    private boolean configured;
    private Drawable previewDrawable;

    /**
     * Receives key press and release callbacks of a key animation.
     */
    public interface KeyActionListener {
        void onKeyPressed(Key key);

        void onKeyReleased(Key key);
    }

    public BaseKeyboardTheme() {
        this.context = AppContext.getContext();
    }

    /**
     * themeResId is the style resource of a built-in theme.
     */
    public BaseKeyboardTheme(int themeResId) {
        this();
        this.themeResId = themeResId;
    }

    public BaseKeyboardTheme(Context context) {
        this.context = context;
    }

    public BaseKeyboardTheme(CustomTheme customTheme) {
        this();
    }

    protected abstract int computeKind();

    protected abstract String computeThemeKey();

    protected abstract String computeThemeGroup();

    /**
     * Preview image of the theme, built on first use by getPreviewDrawable.
     */
    protected abstract Drawable createDrawable();

    public abstract BuiltinKeyboardTheme createKeyboardConfig();

    public abstract ColorStateList getColorStateList(String name);

    protected int computeStyle() {
        return computeLayoutType();
    }

    protected int computeLayoutType() {
        return 1;
    }

    /**
     * Re-reads kind, key, group and style, and picks the built-in fallback again. The preview is
     * rebuilt on next use.
     */
    public void refreshConfig() {
        kind = computeKind();
        themeKey = computeThemeKey();
        themeGroup = computeThemeGroup();
        style = computeStyle();
        keyboardConfig = createKeyboardConfig();
        previewDrawable = null;
        configured = true;
    }

    /**
     * True once refreshConfig has run.
     */
    public boolean isValid() {
        return configured;
    }

    public int getKind() {
        return kind;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public String getStyleName() {
        return themeGroup;
    }

    public int getStyle() {
        return style;
    }

    public int getThemeResId() {
        return themeResId;
    }

    public BuiltinKeyboardTheme getKeyboardConfig() {
        return keyboardConfig;
    }

    public Drawable getPreviewDrawable() {
        if (previewDrawable == null) {
            previewDrawable = createDrawable();
        }
        return previewDrawable;
    }

    /**
     * Leaves the current theme; themes with a fallback let it drop its loaded attributes.
     */
    public void applyTheme() {
        if (keyboardConfig != null && keyboardConfig != this) {
            keyboardConfig.applyTheme();
        }
    }

    public void release() {
    }

    /**
     * Drops loaded key sounds.
     */
    public void reset() {
    }

    // Integer attributes: getIntValue(name, def) -> getColor(name, def) -> attributes.

    public int getIntValue(String name, int defaultValue) {
        return getColor(name, defaultValue);
    }

    public int getColor(String name, int defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public int getInt(String name) {
        return getIntValue(name, 0);
    }

    public int getIntValue(String name) {
        return getIntValue(name, 0);
    }

    public int getColorValue(String name) {
        return getIntValue(name, 0);
    }

    // Icons by index: getDrawableById -> getDrawableAt -> getDrawable2.

    public Drawable getDrawableById(int index) {
        return getDrawableAt(index);
    }

    public Drawable getDrawableAt(int index) {
        return getDrawable2(index);
    }

    public Drawable getDrawable2(int index) {
        return null;
    }

    // Drawables by attribute name: getDrawableByName -> getDrawable3.

    public Drawable getDrawableByName(String name) {
        return getDrawable3(name);
    }

    public Drawable getDrawable3(String name) {
        return null;
    }

    public Uri getUri(String name) {
        return getResourceUri(name);
    }

    public Uri getResourceUri(String name) {
        return null;
    }

    /**
     * Drawable resource of the theme package by its resource name.
     */
    public Drawable loadDrawable(String name) {
        return null;
    }

    /**
     * ExternalTheme lookup: a drawable resource of the theme package by its resource name.
     */
    @Override
    public Drawable getDrawable(String name) {
        return loadDrawable(name);
    }

    public Drawable getDrawableForName(String name) {
        return getThemeDrawable(name);
    }

    public Drawable getThemeDrawable(String name) {
        return null;
    }

    public List<KeyboardThemeRenderer.GravityIcon> getThemeItems() {
        return Collections.emptyList();
    }

    // Key drawing.

    public Drawable getKeyDrawable(Key key) {
        return null;
    }

    /**
     * Background to draw for the key; the default keeps the given one.
     */
    public Drawable decorateDrawable(Key key, Drawable drawable) {
        return drawable;
    }

    /**
     * True when the key's hint label is not drawn.
     */
    public boolean isKeySupported(Key key) {
        return false;
    }

    public int getKeyAlpha(Key key) {
        return getKeyLevel(key);
    }

    public float getKeyShadow(Key key) {
        return 0f;
    }

    public float getKeyWidthScale(Key key) {
        return 1f;
    }

    public float getKeyBrightness(Key key) {
        return getKeyWidthScale(key);
    }

    public float getKeyScale(Key key) {
        return 1f;
    }

    public float getKeyScaleX(Key key) {
        return 0f;
    }

    public float getKeyScaleY(Key key) {
        return 0f;
    }

    public float getKeyOffsetX(Key key) {
        return 0.5f;
    }

    public float getKeyOffsetY(Key key) {
        return 0.5f;
    }

    /**
     * Alpha of the key, 255 when not animated.
     */
    public int getKeyLevel(Key key) {
        return 255;
    }

    /**
     * SoundPool id of the key's themed sound; 0 for none.
     */
    public int getKeySoundId(Key key, SoundPool soundPool) {
        return 0;
    }

    /**
     * Keys whose animation is running.
     */
    public Set<Key> getDisabledKeys() {
        return Collections.emptySet();
    }

    // Key effects. Each returns how long the effect runs, 0 for none.

    /**
     * Plays the popup effect on the key preview.
     */
    public long getDrawDelay(Key key, View preview) {
        return 0;
    }

    /**
     * Plays the click effect centred at (centerX, centerY).
     */
    public long getDrawDelayAt(Key key, View view, int centerX, int centerY, int width, int height) {
        return 0;
    }

    public void bindKeyActionListener(Key key, View view, KeyActionListener listener) {
    }

    /** Popup effect timeout. */
    public long getStartDelay() {
        return 0;
    }

    /** Key animation timeout. */
    public long getFadeDuration() {
        return 0;
    }

    /** Click effect timeout. */
    public long getDurationMillis() {
        return 0;
    }

    /** Hides the popup effect after delay. */
    public void onRepeat(long delay) {
    }

    /** Hides the last key's effect after delay. */
    public void onTimeout(long delay) {
    }

    /** Hides the click effect after delay. */
    public void onTick(long delay) {
    }

    public void onKeyReleased(Key key) {
    }

    public void onViewBound(View view) {
    }

    public void onViewReleased(View view) {
    }

    public boolean isImageSupported(ImageView imageView) {
        return false;
    }

    // Capability flags.

    public boolean isAnimated() {
        return false;
    }

    public boolean isCustomizable() {
        return false;
    }

    public boolean isDownloadable() {
        return false;
    }

    public boolean isFavorite() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * True when the theme brings its own key sounds.
     */
    public boolean isPreviewable() {
        return false;
    }

    // Key and layout classification used by theme configs.

    /**
     * Keys a theme config styles by key code: shift, delete, alpha/symbol switch, emoji, space and
     * enter (shift-enter shares the enter style).
     */
    public static boolean isControlKeyCode(int code) {
        switch (code) {
            case CODE_SHIFT:
            case CODE_DELETE:
            case CODE_SWITCH_ALPHA_SYMBOL:
            case CODE_EMOJI:
            case CODE_SPACE:
            case CODE_ENTER:
            case CODE_SHIFT_ENTER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Other function keys: every negative code.
     */
    public static boolean isExtensionKeyCode(int code) {
        return code < 0;
    }

    public static boolean isNumberLayout(int layoutId) {
        return layoutId == ELEMENT_PHONE || layoutId == ELEMENT_PHONE_SYMBOLS
                || layoutId == ELEMENT_NUMBER;
    }

    public static boolean isSymbolsLayout(int layoutId) {
        return layoutId == ELEMENT_SYMBOLS || layoutId == ELEMENT_SYMBOLS_SHIFTED;
    }

    /**
     * Layouts past the text keyboards (emoji and other panels) that theme effects skip.
     */
    public static boolean isTemplateLayout(int layoutId) {
        return layoutId >= ELEMENT_FIRST_TEMPLATE;
    }
}
