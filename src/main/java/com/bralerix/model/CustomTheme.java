package com.bralerix.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.font.FontInfo;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.themecreator.model.ButtonInfo;
import com.bralerix.util2.DrawableUtils;
import com.mittit.coolkeyboard.emoji.R;

import java.io.File;

/**
 * A keyboard theme the user made in the theme creator: a background (image or colour), the text,
 * hint, gesture trail and divider colours, the key button style with its border opacity
 * (0 to 255), and a font. type 1 is a flat keyboard. version is the creator version that saved
 * it: popups follow the theme from version 2, fonts from 3, and the key border opacity applies to
 * the divider from 4.
 */
public class CustomTheme {

    public int type;
    public int version;
    public long timeStamp;
    public int textColor;
    public int hintLabelColor;
    public int gestureLineColor;
    public int dividerColor;
    public int backgroundColor;
    public int keyBorderOpacity;
    public FontInfo font;
    /** The preview picture of the whole keyboard. */
    public String previewImagePath;
    /** False while the creator has changes not saved yet. */
    public boolean isSaved;

    /** 0 flat, 1 normal, 2 a downloaded button style. */
    private int keyBorderStyle;
    private ButtonInfo buttonInfo;
    /** The cropped background picture, and the picture it was cropped from. */
    private String backgroundImagePath;
    private String originalBackgroundPath;

    public boolean isFlat() {
        return type == 1;
    }

    /** True when the keys use the flat (borderless) button style. */
    public boolean isFlatResource() {
        return getButtonInfo().isFlat();
    }

    public int getKeyBorderStyle() {
        return keyBorderStyle;
    }

    /** The button style chosen in the creator: 0 flat, 1 normal, 2 downloaded. */
    public void setButton(int keyBorderStyle, ButtonInfo buttonInfo) {
        this.keyBorderStyle = keyBorderStyle;
        this.buttonInfo = buttonInfo;
    }

    /** The background picture chosen in the creator, stored uncropped. */
    public void setBackgroundImagePath(String path) {
        backgroundImagePath = path;
        originalBackgroundPath = path;
    }

    public ButtonInfo getButtonInfo() {
        return buttonInfo != null ? buttonInfo : ButtonInfo.getDefault();
    }

    public Uri getOriginalBackgroundUri() {
        return TextUtils.isEmpty(originalBackgroundPath) ? null : Uri.fromFile(new File(originalBackgroundPath));
    }

    /** The divider colour with the key border opacity. */
    public int getDividerColor() {
        return version >= 4 ? DrawableUtils.applyAlpha(keyBorderOpacity, dividerColor) : dividerColor;
    }

    /** Key text: the text colour, half transparent while pressed. */
    public ColorStateList createTextColorDrawable() {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{DrawableUtils.applyAlpha(128, textColor), textColor});
    }

    /** The background picture, or the background colour without one. */
    public Drawable createKeyboardBackground(Context context) {
        if (!TextUtils.isEmpty(backgroundImagePath)) {
            Bitmap bitmap = DrawableUtils.loadImage(backgroundImagePath);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return new ColorDrawable(backgroundColor);
    }

    /** The key background of the button style, null when the style gives none. */
    public Drawable createKeyBackground(Context context) {
        ButtonInfo info = getButtonInfo();
        Drawable normal = buttonDrawable(context, info.keyNormal);
        Drawable pressed = buttonDrawable(context, info.keyPress);
        if (normal == null && pressed == null) {
            return null;
        }
        return states(pressed, normal, keyBorderOpacity);
    }

    /** The keys of the long-press popup: clear, tinted while pressed. */
    public Drawable createMoreKeyBackground(Context context) {
        Drawable pressed = buttonDrawable(context, getButtonInfo().moreKeyPress);
        return states(pressed, new ColorDrawable(Color.TRANSPARENT), 255);
    }

    /** The long-press popup's panel. */
    public Drawable createMoreKeyboardContainerBg(Context context) {
        return rounded(context, parseColor(getButtonInfo().moreKeyboardBackground, Color.DKGRAY));
    }

    /** The key preview bubble. */
    public Drawable createPopupDrawable(Context context) {
        return rounded(context, parseColor(getButtonInfo().preview, Color.DKGRAY));
    }

    /** The built-in keyboard icon at index, tinted with the text colour. */
    public Drawable getCustomColorIconBitmap(int index) {
        BaseKeyboardTheme base = ThemeManager.getInstance().getCachedTheme(
                isFlat() ? R.style.KeyboardTheme_GRAPHITE : R.style.KeyboardTheme_GORGEOUS);
        Drawable icon = base == null ? null : base.getDrawable2(index);
        return icon == null ? null : DrawableUtils.tint(icon.mutate(), textColor);
    }

    /** The key text size for size; the theme's font is drawn at the normal size. */
    public float getFontSize(float size) {
        return size;
    }

    /** Themes made before version 3 have no font setting. */
    public boolean canChangeFont() {
        return version >= 3;
    }

    /** Deletes the theme's pictures. */
    public void deleteImage() {
        deleteFile(previewImagePath);
        deleteFile(backgroundImagePath);
        deleteFile(originalBackgroundPath);
    }

    private static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /** A button style value: a colour, or the path of a picture. */
    private static Drawable buttonDrawable(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Integer color = toColor(value);
        if (color != null) {
            return rounded(context, color);
        }
        Bitmap bitmap = DrawableUtils.loadImage(value);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    private static Drawable states(Drawable pressed, Drawable normal, int alpha) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        drawable.setAlpha(alpha);
        return drawable;
    }

    private static Drawable rounded(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /** Parses "#AARRGGBB" or "AARRGGBB"; fallback when value is no colour. */
    private static int parseColor(String value, int fallback) {
        Integer color = toColor(value);
        return color != null ? color : fallback;
    }

    private static Integer toColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
