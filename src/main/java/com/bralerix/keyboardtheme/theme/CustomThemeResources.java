/*
 * Answers int, color-list, drawable and font-size lookups for a user-made theme. Many keys resolve
 * to the single custom text color, and several depend on isFlatResource or on the theme version.
 * getDrawable2 and getUri answer without any fallback. The fallback theme is chosen by isFlat,
 * which is a different check from the isFlatResource used inside the getters.
 */
package com.bralerix.keyboardtheme.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.font.FontInfo;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.model.CustomTheme;

/**
 * Theme built from a user's CustomTheme. Each property handled here comes from the custom theme.
 * Every other lookup, and each case that breaks out of its switch, goes to keyboardConfig, the
 * built-in theme picked by createKeyboardConfig.
 */
public class CustomThemeResources extends BaseKeyboardTheme {
    /**
     * Source for every override; the constructor keeps the caller's object rather than a copy, so
     * setFont changes the object getCustomTheme returns.
     */
    private CustomTheme customTheme;

    /**
     * Leaves customTheme null, and most getters read it, so they need the one-argument
     * constructor.
     */
    public CustomThemeResources() {

    }

    public CustomThemeResources(CustomTheme customTheme) {
        super(customTheme);
        this.customTheme = customTheme;
    }

    /**
     * Returns the custom text color and sets nothing up.
     */
    public int initialize() {
        return customTheme.textColor;
    }

    @Override
    protected String computeThemeGroup() {
        return "";
    }

    @Override
    protected String computeThemeKey() {
        // The key is the timestamp in decimal, so a timestamp of 42 gives "42", and two themes
        // with equal timestamps get the same key.
        return String.valueOf(customTheme.timeStamp);
    }

    @Override
    protected int computeStyle() {
        // Type 1 maps to style 2; type 0 and every other type reach the final return and map to
        // style 1.
        if (1 == customTheme.type) {
            return 2;
        }
        if (customTheme.type == 0) {
        }
        return 1;
    }

    @Override
    protected int computeKind() {
        return 3;
    }

    public CustomTheme getCustomTheme() {
        return customTheme;
    }

    @Override
    public int getIntValue(String propertyName, int def) {
        // The def argument is never read; unhandled keys, and cases that break, take
        // keyboardConfig.getInt instead.
        switch (propertyName) {
            case "keyHintLabelColor":
                return customTheme.hintLabelColor;
            case "keyTextInactivatedColor":
                return customTheme.textColor;
            case "keyHintLetterColor":
                return customTheme.textColor;
            case "keyShiftedLetterHintActivatedColor":
                return customTheme.textColor;
            case "keyShiftedLetterHintInactivatedColor":
                return customTheme.textColor;
            case "gestureTrailColor":
                return customTheme.gestureLineColor;
            case "colorTypedWord":
                return customTheme.textColor;
            case "colorAutoCorrect":
                return customTheme.textColor;
            case "colorSuggested":
                return customTheme.textColor;
            case "spacebarTextColor":
                // Flat-resource themes draw space bar text in the hint label color, others in the
                // text color.
                if (customTheme.isFlatResource()){
                    return customTheme.hintLabelColor;
                }else {
                    return customTheme.textColor;
                }
            case "emojiBaseContainerColor":
                if (customTheme.isFlatResource()) {
                    return customTheme.textColor;
                }
                break;
            case "emojiBottomgBgColor":
                if (customTheme.isFlatResource()) {
                    // Themes below version 4 pass a fixed 48 to DrawableUtils.applyAlpha; version
                    // 4 and later pass keyBorderOpacity, so this tint follows the key border
                    // setting.
                    if (customTheme.version < 4) {
                        return DrawableUtils.applyAlpha(48, customTheme.dividerColor);
                    }
                    return DrawableUtils.applyAlpha(customTheme.keyBorderOpacity, customTheme.dividerColor);
                } else {
                    // Non-flat themes get a fixed semi-transparent gray, 0x55555555, with no
                    // fallback.
                    return 0x55555555;
                }
            case "emojiBottomIconNormalColor":
                return customTheme.textColor;
            case "keyPreviewTextColor":
                if (customTheme.isFlatResource()){
                    return customTheme.textColor;
                }else {
                    // This break leaves the switch, so non-flat themes take the built-in preview
                    // text color.
                    break;
                }
            case "emojiBottomBtnPressedBgColor":
                if (customTheme.isFlatResource()){
                    return DrawableUtils.applyAlpha(48,customTheme.textColor);
                }else {
                    // Non-flat themes get 0, fully transparent, with no fallback.
                    return 0;
                }
            case "flatKeyboardDivider":
                // Applies only when the inherited style field is 2; otherwise the built-in divider
                // color is used.
                if (2 == style) {
                    return customTheme.getDividerColor();
                }
                break;
        }
        return keyboardConfig.getInt(propertyName);
    }

    @Override
    public int getInt(String propertyName) {
        return getIntValue(propertyName, 0);
    }

    @Override
    public ColorStateList getColorStateList(String propertyName) {
        switch (propertyName) {
            case "moreKeysKeyboardKeyTextColor":
                // Only flat-resource themes color more-keys text themselves, whereas keyTextColor
                // below is always custom.
                if (customTheme.isFlatResource()) {
                    return customTheme.createTextColorDrawable();
                }
                break;
            case "keyTextColor":
                return customTheme.createTextColorDrawable();
        }
        return keyboardConfig.getColorStateList(propertyName);
    }

    @Override
    public Drawable getDrawable3(String propertyName) {
        switch (propertyName) {
            case "android_background":
                return customTheme.createMoreKeyboardContainerBg(context);
            case "suggestionMenuKeyBackground":
                if (customTheme.isFlatResource()) {
                    // The pressed state is added first because StateListDrawable uses the first
                    // matching state, and the empty state set matches everything.
                    StateListDrawable add = new StateListDrawable();
                    {
                        add.addState(new int[] {android.R.attr.state_pressed},
                          new ColorDrawable(DrawableUtils.applyAlpha(48, customTheme.textColor)));
                        add.addState(new int[] {},
                          new ColorDrawable(Color.TRANSPARENT));
                    }
                    return add;
                }
                break;
            case "keyboardBackground":
                return customTheme.createKeyboardBackground(context);
            case "keyBackground":
                Drawable drawable = customTheme.createKeyBackground(context);
                // A null custom key background falls back to the built-in one.
                if (drawable != null) return drawable;
                break;
            case "keyPreviewBG":
                // Themes below version 2 use the built-in key preview background.
                if (customTheme.version >= 2) return customTheme.createPopupDrawable(context);
                break;
            case "keyBackground_InMoreKeysKeyboardView":
                return customTheme.createMoreKeyBackground(context);
            case "emojiDeleteKeyIcon":
                Bitmap bitmap = DrawableUtils.createTintedBitmap(context.getResources(),
                  R.drawable.ic_keyboard_symbol_delete, customTheme.textColor);
                if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
                // falls through to the alphabet icon when the tinted bitmap is unavailable
            case "iconAlphabet":
                // If this tint also yields null, the switch ends and keyboardConfig is asked under
                // the original key, which for the delete icon is still emojiDeleteKeyIcon.
                Bitmap bitmapAlphabet = DrawableUtils.createTintedBitmap(context.getResources(),
                  R.drawable.ic_keyboard_symbol_abc, customTheme.textColor);
                if (bitmapAlphabet != null) return new BitmapDrawable(context.getResources(), bitmapAlphabet);
        }
        return keyboardConfig.getDrawable3(propertyName);
    }

    @Override
    public Drawable getDrawable2(int index) {
        // Unlike the other getters this has no fallback: whatever the custom theme returns for the
        // index is passed straight back.
        return customTheme.getCustomColorIconBitmap(index);
    }

    @Override
    public Uri getUri(String propertyName) {
        // Always null; no key maps to a URI for custom themes.
        return null;
    }

    @Override
    public int getKeyAlpha(Key key) {
        // Every key gets the same alpha, and the key argument is not read.
        return customTheme.keyBorderOpacity;
    }

    public float scaleFontSize(float size) {
        return customTheme.getFontSize(size);
    }

    public int getKeyBorderStyle() {
        return customTheme.getKeyBorderStyle();
    }

    public String getPreviewImagePath() {
        return customTheme.previewImagePath;
    }

    public String getTimestampText() {
        return String.valueOf(customTheme.timeStamp);
    }

    public int getVersion() {
        return customTheme.version;
    }

    public FontInfo getFont() {
        return customTheme.font;
    }

    public void setFont(FontInfo fi) {
        // Mutates the shared CustomTheme, so the new font shows through getCustomTheme and getFont
        // at once.
        customTheme.font = fi;
    }

    public boolean canChangeFont() {
        return customTheme.canChangeFont();
    }

    public void deleteThemeImage() {
        customTheme.deleteImage();
    }

    @Override
    protected Drawable createDrawable() {
        String path = customTheme.previewImagePath;
        final Resources res = context.getResources();
        // Builds the drawable from the preview image file using this context's Resources.
        return DrawableUtils.createDrawable(res, DrawableUtils.loadImage(path));
    }

    @Override
    public BuiltinKeyboardTheme createKeyboardConfig() {
        // isFlat, not isFlatResource, decides the fallback: flat themes fall back to the cached
        // GRAPHITE theme, others to GORGEOUS.
        if (customTheme.isFlat()) {
            return ThemeManager.getInstance().getCachedTheme(R.style.KeyboardTheme_GRAPHITE);
        } else {
            return ThemeManager.getInstance().getCachedTheme(R.style.KeyboardTheme_GORGEOUS);
        }
    }

    @Override
    public void applyTheme() {
        // Applies only the built-in theme; the custom values are answered per lookup by the
        // getters above.
        keyboardConfig.applyTheme();
    }
}
