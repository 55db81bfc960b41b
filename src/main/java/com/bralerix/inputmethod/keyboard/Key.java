package com.bralerix.inputmethod.keyboard;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyIconSet;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;

import java.util.Locale;

/**
 * One key of a {@link Keyboard}: its code, label, icon and bounds in keyboard coordinates. The
 * hit box is the key's bounds grown by half the horizontal and vertical gap on each side. A
 * letter key of a shifted keyboard reports its upper-case label and code.
 */
public class Key {
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SETTINGS = -6;
    public static final int CODE_LANGUAGE_SWITCH = -10;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_SYMBOL_SHIFT = -13;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    public static final int CODE_UNSPECIFIED = -15;
    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;

    public static final int LABEL_FLAGS_ALIGN_LEFT = 0x01;
    public static final int LABEL_FLAGS_ALIGN_RIGHT = 0x02;
    public static final int LABEL_FLAGS_ALIGN_LEFT_OF_CENTER = 0x08;
    public static final int LABEL_FLAGS_HAS_POPUP_HINT = 0x200;
    public static final int LABEL_FLAGS_HAS_SHIFTED_LETTER_HINT = 0x400;
    public static final int LABEL_FLAGS_HAS_HINT_LABEL = 0x800;
    public static final int LABEL_FLAGS_WITH_ICON_LEFT = 0x1000;
    public static final int LABEL_FLAGS_WITH_ICON_RIGHT = 0x2000;
    public static final int LABEL_FLAGS_AUTO_X_SCALE = 0x4000;
    public static final int LABEL_FLAGS_AUTO_SCALE = 0x8000;
    public static final int LABEL_FLAGS_SHIFTED_LETTER_ACTIVATED = 0x10000;
    public static final int LABEL_FLAGS_PRESERVE_CASE = 0x20000;
    public static final int LABEL_FLAGS_CENTER_MORE_KEYS = 0x40000;

    public static final int BACKGROUND_NORMAL = 1;
    public static final int BACKGROUND_FUNCTIONAL = 2;
    public static final int BACKGROUND_ACTION = 3;
    public static final int BACKGROUND_SPACEBAR = 4;

    /**
     * Drawable state of a key that is not pressed.
     */
    public static final int[] STATE_NORMAL = {};
    /**
     * Drawable state of a function key that is not pressed.
     */
    public static final int[] KEY_STATE_SET = {android.R.attr.state_single};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_FUNCTIONAL_PRESSED = {android.R.attr.state_single,
            android.R.attr.state_pressed};
    private static final int[] STATE_ACTION = {android.R.attr.state_active};
    private static final int[] STATE_ACTION_PRESSED = {android.R.attr.state_active,
            android.R.attr.state_pressed};

    /**
     * An alternative offered on long press.
     */
    public static class MoreKeySpec {
        public final int code;
        public final String label;
        public final String outputText;

        public MoreKeySpec(int code, String label, String outputText) {
            this.code = code;
            this.label = label;
            this.outputText = outputText;
        }
    }

    /**
     * A key drawn from a drawable resource instead of a themed icon.
     */
    public static class ResourceKey extends Key {
        private final Resources resources;
        private final int drawableId;

        public ResourceKey(Resources resources, int drawableId, int code, String outputText,
                           int x, int y, int width, int height) {
            super(null, null, null, KeyIconSet.ICON_UNDEFINED, code, outputText, x, y, width,
                    height, 0, 0, null);
            this.resources = resources;
            this.drawableId = drawableId;
        }

        @Override
        public Drawable getDrawable(KeyIconSet iconSet, int alpha, KeyDrawParams params) {
            if (resources == null || drawableId == 0) {
                return null;
            }
            Drawable drawable = resources.getDrawable(drawableId);
            drawable.setAlpha(alpha);
            return drawable;
        }
    }

    private final int code;
    private String label;
    private final String hintLabel;
    private final String outputText;
    private final int iconId;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int horizontalGap;
    private final int verticalGap;
    private final MoreKeySpec[] moreKeys;
    private final int labelFlags;
    private final int backgroundType;
    private final boolean repeatable;

    private boolean pressed;
    private boolean shifted;
    private Locale locale = Locale.getDefault();

    private int layoutId = -1;
    private int row = -1;
    private int column;
    private int rowKeyCount = -1;

    /**
     * @param style         flags, background, icon and repeat; null for a plain key drawn from
     *                      the given icon id
     * @param horizontalGap the gap to the neighbours, half of it on each side
     * @param verticalGap   the gap to the rows above and below, half of it on each side
     * @param moreKeys      the long-press alternatives, or null
     */
    public Key(KeyStyle style, String label, String hintLabel, int iconId, int code,
               String outputText, int x, int y, int width, int height, int horizontalGap,
               int verticalGap, MoreKeySpec[] moreKeys) {
        this.label = label;
        this.hintLabel = hintLabel;
        this.code = code;
        this.outputText = outputText;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        this.moreKeys = moreKeys == null || moreKeys.length == 0 ? null : moreKeys;
        if (style != null) {
            this.labelFlags = style.labelFlags;
            this.backgroundType = style.backgroundType;
            this.iconId = style.iconId != KeyIconSet.ICON_UNDEFINED ? style.iconId : iconId;
            this.repeatable = style.repeatable;
        } else {
            this.labelFlags = 0;
            this.backgroundType = BACKGROUND_NORMAL;
            this.iconId = iconId;
            this.repeatable = false;
        }
    }

    /**
     * Records where the key sits: the keyboard element it belongs to, its 1-based row and column
     * and the number of keys in its row.
     */
    void setPosition(int layoutId, int row, int column, int rowKeyCount) {
        this.layoutId = layoutId;
        this.row = row;
        this.column = column;
        this.rowKeyCount = rowKeyCount;
    }

    void setShifted(boolean shifted, Locale locale) {
        this.shifted = shifted;
        if (locale != null) {
            this.locale = locale;
        }
    }

    private boolean isShiftedLetter() {
        return shifted && (labelFlags & LABEL_FLAGS_PRESERVE_CASE) == 0
                && code > 0 && Character.isLetter(code);
    }

    public int getCode() {
        return isShiftedLetter() ? Character.toUpperCase(code) : code;
    }

    /**
     * The label as given, whatever the shift state.
     */
    public String getText() {
        return label;
    }

    /**
     * The label to draw: upper case on a shifted letter key.
     */
    public String getLabel() {
        if (label != null && isShiftedLetter()) {
            return label.toUpperCase(locale);
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOutputText() {
        if (outputText != null && isShiftedLetter()) {
            return outputText.toUpperCase(locale);
        }
        return outputText;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    public String getPreviewLabel() {
        String text = getLabel();
        return text != null ? text : getOutputText();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Left edge of the drawn key; keys are drawn over their whole bounds.
     */
    public int getDrawX() {
        return x;
    }

    public int getDrawWidth() {
        return width;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * 1-based row, or -1 for a key outside the grid.
     */
    public int getRow() {
        return row;
    }

    /**
     * 1-based column, or 0 for a key outside the grid.
     */
    public int getColumn() {
        return column;
    }

    /**
     * Keys in this key's row, or -1 when unknown.
     */
    public int getRowKeyCount() {
        return rowKeyCount;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void onPressed() {
        pressed = true;
    }

    public void onReleased() {
        pressed = false;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isModifier() {
        return code == CODE_SHIFT || code == CODE_SWITCH_ALPHA_SYMBOL
                || code == CODE_SYMBOL_SHIFT || code == CODE_ALPHA_FROM_EMOJI;
    }

    public boolean isActionKey() {
        return backgroundType == BACKGROUND_ACTION;
    }

    /**
     * A key that only fills room: no code, no label and no icon.
     */
    public boolean isSpacer() {
        return code == CODE_UNSPECIFIED && label == null && iconId == KeyIconSet.ICON_UNDEFINED;
    }

    public int[] getCurrentDrawableState() {
        switch (backgroundType) {
            case BACKGROUND_FUNCTIONAL:
                return pressed ? STATE_FUNCTIONAL_PRESSED : KEY_STATE_SET;
            case BACKGROUND_ACTION:
                return pressed ? STATE_ACTION_PRESSED : STATE_ACTION;
            default:
                return pressed ? STATE_PRESSED : STATE_NORMAL;
        }
    }

    public boolean hasHintLabel() {
        return (labelFlags & LABEL_FLAGS_HAS_HINT_LABEL) != 0;
    }

    public boolean hasShiftedLetterHint() {
        return (labelFlags & LABEL_FLAGS_HAS_SHIFTED_LETTER_HINT) != 0 && !TextUtils.isEmpty(hintLabel);
    }

    /**
     * True when the main label is drawn. It is false only for a key with a shifted-letter hint
     * whose shifted letter is active, where the hint stands in for the label.
     */
    public boolean isShiftedLetterActivated() {
        return !(hasShiftedLetterHint() && (labelFlags & LABEL_FLAGS_SHIFTED_LETTER_ACTIVATED) != 0);
    }

    public boolean hasPopupHint() {
        return (labelFlags & LABEL_FLAGS_HAS_POPUP_HINT) != 0;
    }

    public boolean hasLabelWithIconLeft() {
        return (labelFlags & LABEL_FLAGS_WITH_ICON_LEFT) != 0;
    }

    public boolean hasLabelWithIconRight() {
        return (labelFlags & LABEL_FLAGS_WITH_ICON_RIGHT) != 0;
    }

    public boolean isAlignLeft() {
        return (labelFlags & LABEL_FLAGS_ALIGN_LEFT) != 0;
    }

    public boolean isAlignRight() {
        return (labelFlags & LABEL_FLAGS_ALIGN_RIGHT) != 0;
    }

    public boolean isAlignLeftOfCenter() {
        return (labelFlags & LABEL_FLAGS_ALIGN_LEFT_OF_CENTER) != 0;
    }

    public boolean needsAutoXScale() {
        return (labelFlags & LABEL_FLAGS_AUTO_X_SCALE) != 0;
    }

    public boolean needsAutoScale() {
        return (labelFlags & LABEL_FLAGS_AUTO_SCALE) != 0;
    }

    public MoreKeySpec[] getMoreKeys() {
        return moreKeys;
    }

    public boolean hasSingleMoreKey() {
        return moreKeys != null && moreKeys.length == 1;
    }

    public boolean shouldCenterMoreKeys() {
        return (labelFlags & LABEL_FLAGS_CENTER_MORE_KEYS) != 0;
    }

    private boolean isSingleLetterLabel() {
        String text = getLabel();
        return text != null && text.codePointCount(0, text.length()) == 1;
    }

    public float selectTextSize(KeyDrawParams params) {
        return isSingleLetterLabel() ? params.letterSize : params.labelSize;
    }

    public int selectTextColor(KeyDrawParams params) {
        return backgroundType == BACKGROUND_NORMAL ? params.textColor : params.functionalTextColor;
    }

    /**
     * The params' typeface; labels of several letters on function keys are bold.
     */
    public Typeface selectTypeface(KeyDrawParams params) {
        Typeface typeface = params.typeface != null ? params.typeface : Typeface.DEFAULT;
        if (!isSingleLetterLabel() && backgroundType != BACKGROUND_NORMAL) {
            return Typeface.create(typeface, Typeface.BOLD);
        }
        return typeface;
    }

    public float selectHintTextSize(KeyDrawParams params) {
        return params.hintLabelSize;
    }

    public int selectHintTextColor(KeyDrawParams params) {
        return params.hintLabelColor;
    }

    public int selectSublabelColor(KeyDrawParams params) {
        return params.sublabelColor;
    }

    /**
     * Single letters use the preview size; longer labels use the label size so they fit.
     */
    public float selectPreviewTextSize(KeyDrawParams params) {
        return isSingleLetterLabel() ? params.previewTextSize : params.labelSize;
    }

    public Typeface selectPreviewTypeface(KeyDrawParams params) {
        return selectTypeface(params);
    }

    /**
     * The key's icon with the given alpha, or null when it has none. The shift key shows the
     * locked icon while the keyboard is shifted.
     */
    public Drawable getDrawable(KeyIconSet iconSet, int alpha, KeyDrawParams params) {
        if (iconSet == null) {
            return null;
        }
        int id = iconId;
        if (code == CODE_SHIFT && shifted) {
            id = KeyIconSet.ICON_SHIFT_LOCKED;
        }
        Drawable icon = iconSet.getIconDrawable(id);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        return icon;
    }

    public Drawable getPreviewIcon(KeyIconSet iconSet) {
        return iconSet == null ? null : iconSet.getIconDrawable(iconId);
    }

    /**
     * Whether the point falls in the key's hit box.
     */
    public boolean isOnKey(int px, int py) {
        return px >= x - horizontalGap / 2 && px < x + width + (horizontalGap + 1) / 2
                && py >= y - verticalGap / 2 && py < y + height + (verticalGap + 1) / 2;
    }

    /**
     * Squared distance from the point to the nearest point of the key's bounds; 0 inside.
     */
    public int squaredDistanceToEdge(int px, int py) {
        int dx = px < x ? x - px : (px >= x + width ? px - (x + width - 1) : 0);
        int dy = py < y ? y - py : (py >= y + height ? py - (y + height - 1) : 0);
        return dx * dx + dy * dy;
    }
}
