/*
 * Draws single keyboard keys onto a Canvas: the key background, the label or a theme picture in
 * its place, icons, hint letters, a "more keys" ellipsis, and for the space key a language name or
 * logo with optional arrows and a microphone. A keyboard view calls loadAttributes first to read
 * dimensions and load the drawables used later, then for each key calls drawKey for the background
 * and drawKeyContents for everything on top. Paints are cached and only partly rebuilt when the
 * KeyDrawParams object passed in differs from the one recorded at the end of the previous
 * drawKeyContents call. A shared alpha field is driven by press, idle and fade animators and
 * applied to the space bar text, and a sweep animator swaps the icon of one key for a sequence of
 * frames.
 */
package com.bralerix.inputmethod.keyboard.ui.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;
import com.android.inputmethod.latin.KeyboardSession;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.emojiegg.EmojiEgg;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.emoji.EmojiFunItem;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.MiscUtil;
import com.bralerix.util2.NetworkUtils2;

import java.util.Locale;

/**
 * A helper class to draw {@link Keyboard}.
 * <p>
 * This class uses {@link Canvas} to draw keyboard images.
 */
public class KeyDrawer {

    // Paint used for drawing main label
    private Paint labelPaint;
    /**
     * Paint for hint labels, created on first use in prepareHintPaint and reused for every later
     * key.
     */
    private Paint hintPaint;
    // Paint used for drawing the more indicator.

    private Paint secondaryPaint;

    /**
     * Created once by prepareSpacebarPaint; later calls only refresh its alpha and typeface.
     */
    private Paint spacebarPaint;
    private Paint dividerPaint;
    /**
     * KeyDrawParams seen by the last drawKeyContents call; the prepare*Paint methods compare
     * against it by identity to decide whether to reset typeface, shadow and alpha on their cached
     * paints.
     */
    private KeyDrawParams drawParams;
    /**
     * Space key most recently drawn by drawSpacebar; every fade and idle animator frame
     * invalidates this key, so it stays null until a space key has been drawn once.
     */
    private Key currentKey;
    /**
     * Horizontal inset in pixels from the view's styled attributes, used for left or right aligned
     * labels and icons and to limit the width of auto-scaled labels.
     */
    private int padding;
    /**
     * Label and hint margins in pixels, read in loadAttributes; labelMarginX and hintMarginY also
     * place the ellipsis in the bottom right corner.
     */
    private float labelMarginX;
    private float labelMarginY;
    private float hintMarginY;
    private float hintMarginX;
    /**
     * Drawn on both sides of the language name when several languages are enabled; tinted only for
     * the duration of one draw.
     */
    private Drawable languageArrowRight, languageArrowLeft;
    private Drawable spaceIcon;
    private Drawable spaceMicIcon;
    private KeyboardView keyboardView;
    /**
     * Default key background; whenever it is set its padding is copied into padding2, so the drawn
     * background reaches past the key bounds by that padding.
     */
    private Drawable keyBackground;
    /**
     * Loaded from the theme by name and may be null, in which case drawKey always uses the normal
     * background.
     */
    private Drawable flatDeleteBackground;   // 扁平主题：删除键背景
    /**
     * Read from the theme under "spacebarTextColor" and used as the SRC_ATOP tint for the arrows,
     * the space logo and the microphone icon.
     */
    private int spacebarTextColor;
    /**
     * Default distance of each language arrow from the key edge (10 dp).
     */
    private int arrowSpacing;
    /**
     * Minimum gap between an arrow and the text when the arrows have to move inward (2 dp).
     */
    private int arrowGap;

    private Drawable spaceLogo;

    /**
     * Read as 1 dp in loadAttributes; a positive value moves the logo down.
     */
    private int logoOffsetY; // Space logo vertical offset in pixels

    /**
     * Shadow blur radius for the main label, read from the view's styled attributes.
     */
    private float shadowRadius;

    /**
     * Reference glyph whose measured width and height set label baselines and hint offsets, so the
     * offsets do not depend on the actual label text.
     */
    private static final char WIDE_CHAR[] = {'M'};
    /**
     * Reference glyph giving the minimum width of a top-right hint, so narrow hints such as "1"
     * stay as far from the edge as wider digits.
     */
    private static final char DIGIT_CHAR[] = {'8'};

    /**
     * Reused for every shifted-letter hint so no FontMetrics object is allocated per key.
     */
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    /**
     * Padding of keyBackground; drawKey enlarges the background by it and draws it offset by its
     * left and top values.
     */
    private Rect padding2 = new Rect();

    // Animators
    private ValueAnimator idleFadeAnimator;
    /**
     * Runs 0 to 127 after a fade-out finishes; created once in initFadeAnimators.
     */
    private ValueAnimator fadeInAnimator;
    /**
     * Runs 153 to 0 after a press, and its end starts fadeInAnimator.
     */
    private ValueAnimator fadeOutAnimator;

    /**
     * Frame counter for the icon sweep; null until first started and again after cancelSweep.
     */
    private ValueAnimator sweepAnimator;
    /**
     * Key with code -11 last passed to drawKeyIcon; the sweep animator invalidates only this key.
     */
    private Key animatedKey;

    /**
     * Shared 0 to 255 alpha written by every fade, idle and press animator and applied to the
     * space bar paint in prepareSpacebarPaint.
     */
    private int alpha = 255;

    /**
     * Set true when a press starts the fade-out, and false when fade-in starts or ends or when
     * fade-out ends or is cancelled.
     */
    private boolean fading = false;

    /**
     * Current sweep frame passed to EmojiEgg.getEggDrawable; 1 to 24 while the sweep runs and 0
     * once it ends or is cancelled.
     */
    private int sweepFrame = 0;

    /**
     * Cancelling a running animator fires its cancel listener (frame reset to 0, key invalidated,
     * EmojiEgg notified); dropping the reference makes the next startSweepAnimation build a new
     * animator.
     */
    public void cancelSweep() {
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
            sweepAnimator = null;
        }
    }

    /**
     * A null argument is ignored, keeping the previous background and its padding.
     */
    public void setKeyBackground(Drawable keyBackground) {
        if (keyBackground != null) {
            this.keyBackground = keyBackground;
            this.keyBackground.getPadding(padding2);
        }
    }

    /**
     * iconsColor of -1 leaves the background alpha as it is; any other value is used directly as a
     * 0 to 255 alpha.
     */
    public void drawKey(Key key, Canvas canvas, int iconsColor) {
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        Drawable background;
        Drawable tmp = null;
        if (theme != null) {
            tmp = theme.decorateDrawable(key, keyBackground);
            // A theme that returns null from decorateDrawable leaves the key with no background at
            // all, so nothing is drawn.
            if (tmp == null) {
                return;
            }
        }
        background = tmp == null ? keyBackground : tmp;

        // 扁平主题下使用删除键专属背景
        Drawable resolvedBackground = background;
        // With theme id 2 and the special background loaded, action keys that carry a label, and
        // modifier keys when the field is not editable, get flatDeleteBackground instead.
        if (ThemeManager.getInstance().getCurrentThemeId() == 2
                && flatDeleteBackground != null) {
            if ((key.isActionKey() && key.getLabel() != null)
                    || (key.isModifier() && !KeyboardUiUtil.isEditableField())) {
                resolvedBackground = flatDeleteBackground;
            }
        }

        // The drawable covers the key plus its own padding. Example: a 100 by 150 key with padding
        // 4 left and right and 6 top and bottom gives a 108 by 162 background drawn at (-4, -6),
        // so its visible part lines up with the key.
        final int keyWidth = key.getWidth() + padding2.left + padding2.right;
        final int keyHeight = key.getHeight() + padding2.top + padding2.bottom;
        // Setting the key's current state set lets a state-list background show the pressed or
        // checked look.
        final int[] stateSet = key.getCurrentDrawableState();
        resolvedBackground.setState(stateSet);
        Rect bounds = resolvedBackground.getBounds();
        if (keyWidth != bounds.right || keyHeight != bounds.bottom) {
            resolvedBackground.setBounds(0, 0, keyWidth, keyHeight);
        }

        // The alpha stays on the drawable after this call, so the next key drawn with -1 keeps it.
        if (iconsColor != -1) {
            resolvedBackground.setAlpha(iconsColor);
        }

        drawDrawable(resolvedBackground, canvas, -padding2.left, -padding2.top, keyWidth, keyHeight);
    }

    /**
     * 扁平主题下绘制行分隔线
     */
    public void drawRowDividers(Keyboard keyboard, Canvas canvas) {
        // 仅在扁平主题 + 非编辑字段时绘制
        final boolean flatTheme = ThemeManager.getInstance().getCurrentThemeId() == 2;
        // Row dividers are drawn only for theme id 2 and only when the field is not editable.
        if (!flatTheme || KeyboardUiUtil.isEditableField()) {
            return;
        }

        if (keyboard == null || keyboard.getKeys() == null || keyboard.getKeys().length <= 0) {
            return;
        }

        // Every row is assumed to have the height of the first key.
        final int keyHeight = keyboard.getKeys()[0].getHeight();
        final int canvasHeight = canvas.getHeight();
        // Example: a 600 pixel canvas with 150 pixel keys gives 4 rows and min(4 - 2, 4) = 2
        // dividers at y = 150 and y = 300; with fewer than 3 rows the count is zero or negative
        // and the loop draws nothing.
        final int rowsRowCount = canvasHeight / keyHeight;
        final int dividerRowCount = Math.min(rowsRowCount - 2, 4);

        final Paint paint = getDividerPaint();
        for (int i = 1; i <= dividerRowCount; i++) {
            final float y = keyHeight * i;
            canvas.drawLine(0, y, canvas.getWidth(), y, paint);
        }
    }

    /**
     * The call order is the z-order: the label first, then the icon, the space bar extras, the
     * hint and the ellipsis on top.
     */
    public void drawKeyContents(Keyboard keyboard, Key key, Canvas canvas, KeyDrawParams params, int iconsColor) {
        Drawable icon = key.getDrawable(keyboard.iconsSet,
                params.alpha, params);
        // Clearing the label makes drawLabel return early and lets drawKeyIcon draw the icon,
        // since drawKeyIcon skips keys whose label is not null.
        if (key instanceof EmojiFunItem) {
            key.setLabel((String) null);
        }
        drawLabel(canvas, key, params, icon, iconsColor);
        drawKeyIcon(canvas, key, icon, iconsColor);
        drawSpacebarIfSpace(keyboard, key, canvas);
        drawHintLabel(canvas, key, params, icon);
        drawMoreIndicator(canvas, key, params);
        // Recorded only after all paints are prepared, so within one call the label, hint and
        // ellipsis paints all see the same comparison against the previous params.
        setDrawParams(params);
    }


    // Hint label is placed depending on horizontal and vertical label positions.
    private void drawHintLabel(Canvas canvas, Key key, final KeyDrawParams style,
                               Drawable labelIcon) {
        // Keys the theme supports get no hint at all.
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            if (theme.isKeySupported(key)) return;
        }
        final String hintLabel = key.getHintLabel();
        final int keyWidth = key.getWidth();
        final float baseline = key.getHeight() * 0.5f;

        if (hintLabel != null) {
            final Paint paint = prepareHintPaint(key, style);
            final float hintX;
            final float hintY;
            // Three placements: beside the label for keys with a hint label, at the top right for
            // shifted-letter hints, and otherwise centered near the top right corner.
            if (key.hasHintLabel()) {
                // Right of the label, on the label baseline
                hintX = computeLabelX(key, labelIcon) + TextHelper.getCharWidth(WIDE_CHAR, paint) * 2.0f;
                hintY = baseline + TextHelper.getCharHeight(WIDE_CHAR, paint) / 2;
            } else if (key.hasShiftedLetterHint()) {
                //equals vertically top
                hintX = keyWidth - hintMarginX - TextHelper.getCharWidth(WIDE_CHAR, paint) / 2;
                paint.getFontMetrics(fontMetrics);
                hintY = -fontMetrics.top;
            } else {
                // defaults to TopRight
                final float hintXScale = TextHelper.getCharWidth(DIGIT_CHAR, paint);
                final float hintYScale = TextHelper.getStringWidth(hintLabel, paint);
                hintX = keyWidth - labelMarginX - Math.max(hintXScale, hintYScale) / 2;
                // ascent is negative, so -ascent - labelMarginY sits the text just under the top
                // edge, raised by the margin.
                hintY = -paint.ascent() - labelMarginY;
            }
            canvas.drawText(hintLabel, 0, hintLabel.length(), hintX, hintY, paint);
        }
    }

    private void drawLabel(Canvas canvas, Key key, KeyDrawParams style, Drawable labelIcon, int iconsColor) {
        String label = key.getLabel();
        if (TextUtils.isEmpty(label)) {
            return;
        }
        // With an active cool font style, single-character labels are swapped for their styled
        // form; longer labels are drawn unchanged.
        if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
            if (label.length() == 1) {
                char c = label.charAt(0);
                label = CoolFont.getInstance().getCoolFontCode(c, true);
                // If the styled text is not valid, the key's own label is drawn instead.
                if (!NetworkUtils2.isValidText(label)) {//not available, use original text
                    label = key.getLabel();
                }
            }
        }

        // Must run before computeLabelX, which measures with labelPaint.
        final Paint paint = prepareLabelPaint(key, style);
        // Vertical center plus half an 'M' height, so a capital-height glyph is centered on the
        // key.
        final float baseline = key.getHeight() * 0.5f + TextHelper.getCharHeight(WIDE_CHAR, paint) / 2;
        final float labelX = computeLabelX(key, labelIcon);
        final BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        Drawable drawable = null;
        if (theme != null) {
            drawable = theme.getKeyDrawable(key);
        }

        // A theme picture for the key replaces the text; keys with code 10 always draw their text.
        if (drawable != null && key.getCode() != 10) {
            // 主题键图：键宽预留 5%，左侧留一半，按比例缩放后居中绘制
            float offsetRatioW = 0.05f;
            int keyWidth = (int) (key.getDrawWidth() - key.getWidth() * offsetRatioW);
            int keyHeight = key.getHeight();
            int drawW = keyWidth;
            int drawH = keyHeight;

            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            float drawableRatio = intrinsicWidth / (float) intrinsicHeight;
            float cellRatio = keyWidth / (float) keyHeight;
            int drawX = (int) (offsetRatioW * key.getWidth() / 2);
            int drawY = 0;
            // A picture wider than the cell fills the width and is centered vertically; otherwise
            // it fills the height and is centered horizontally.
            if (drawableRatio > cellRatio) { // big and flat
                drawW = keyWidth;
                drawH = intrinsicHeight * drawW / intrinsicWidth;
                drawY = (keyHeight - drawH) / 2;
            } else {
                drawH = keyHeight;
                drawW = intrinsicWidth * drawH / intrinsicHeight;
                drawX += (keyWidth - drawW) / 2;
            }
            if (iconsColor != -1) {
                drawable.setAlpha(iconsColor);
            }
            drawDrawable(drawable, canvas, drawX, drawY, drawW, drawH);
            return;
        }

        // labelPaint is shared by all keys, so its alpha is restored after drawing with the
        // override.
        if (iconsColor != -1) {
            int alpha = paint.getAlpha();
            paint.setAlpha(iconsColor);
            canvas.drawText(label, 0, label.length(), labelX, baseline, paint);
            paint.setAlpha(alpha);
        } else {
            canvas.drawText(label, 0, label.length(), labelX, baseline, paint);
        }

        // Places the icon at one end of a block made of text width, icon width and 5% of the key
        // width, centered on the key. Example: width 100, text 30, icon 20 give a block of 55, so
        // an icon on the left starts at 22 while computeLabelX ends the right-aligned text at
        // 77.5.
        if (labelIcon != null) {
            final float halfWidth = (key.getWidth() * 0.5f);
            int iconTop = (key.getHeight() - labelIcon.getIntrinsicHeight()) / 2;
            float w = (TextHelper.getStringWidth(label, paint) + labelIcon.getIntrinsicWidth() + (key.getWidth() * 0.05f));
            int iconLeft;
            if (key.hasLabelWithIconLeft()) {
                iconLeft = (int) (halfWidth - w / 2);
            } else if (key.hasLabelWithIconRight()) {
                iconLeft = (int) (halfWidth + w / 2 - labelIcon.getIntrinsicWidth());
            } else {
                // Keys with an icon but neither icon flag get no icon here, and drawKeyIcon skips
                // them too because their label is not null.
                return;
            }
            if (iconsColor != -1) {
                labelIcon.setAlpha(iconsColor);
            }
            drawDrawable(labelIcon, canvas, iconLeft, iconTop, labelIcon.getIntrinsicWidth(), labelIcon.getIntrinsicHeight());
        }
    }

    /**
     * Scales the paint's current alpha by alpha / 255 and keeps the RGB. Example: paint alpha 200
     * with alpha 128 gives (int) 100.4 = 100.
     */
    private void applyAlpha(Paint paint, int alpha) {
        int color = paint.getColor();
        alpha = (int) (paint.getAlpha() * alpha / 255.0f);
        paint.setARGB(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Prepare main label paint.
     * 设置文本在Key的哪个位置绘制
     *
     * @param key  the key.
     * @param style the {@link KeyDrawParams}s to set.
     * @return The paint object after preference set.
     */
    private Paint prepareLabelPaint(Key key, KeyDrawParams style) {
        // Typeface, shadow and alpha are reset only when the params object changes or on first
        // use; size, color, alignment and scale below are set for every key.
        if (drawParams != style || labelPaint == null) {
            if (labelPaint == null) {
                labelPaint = new Paint();
                labelPaint.setAntiAlias(true);
            }
            labelPaint.setTypeface(Typeface.DEFAULT);
            labelPaint.setShadowLayer(shadowRadius, 0, 0, style.shadowColor);
            applyAlpha(labelPaint, style.alpha);
        }
        labelPaint.setTextSize(key.selectTextSize(style));
        labelPaint.setColor(key.selectTextColor(style));

        // The alignment must match the x returned by computeLabelX: left for left-aligned keys and
        // for text with an icon on the right, right for right-aligned keys and for text with an
        // icon on the left.
        if (key.isAlignLeft() || key.isAlignLeftOfCenter() || key.hasLabelWithIconRight()) {
            labelPaint.setTextAlign(Paint.Align.LEFT); // 紧挨着键帽左侧对齐
        } else if (key.isAlignRight() || key.hasLabelWithIconLeft()) {
            labelPaint.setTextAlign(Paint.Align.RIGHT); // 紧挨着键帽右侧对齐
        } else {
            labelPaint.setTextAlign(Paint.Align.CENTER);
        }

        // The key's own typeface is used only when no cool font style is active; otherwise the
        // default set on a params change stays.
        if (!CoolFont.isSupport() || TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
            labelPaint.setTypeface(key.selectTypeface(style));
        }
        final boolean isShiftedLetterActivated =
                key.isShiftedLetterActivated();
        if (isShiftedLetterActivated && labelPaint.getColor() == Color.TRANSPARENT) {
            labelPaint.setShadowLayer(shadowRadius, 0, 0, style.shadowColor);
        } else if (!isShiftedLetterActivated && labelPaint.getColor() != Color.TRANSPARENT) {
            labelPaint.setColor(Color.TRANSPARENT);
        }
        // Shrinks only horizontally so the label fits in 90% of the key width, never above 1.
        // Example: key width 100 and label width 120 give a scale of 90 / 120 = 0.75.
        if (key.needsAutoXScale()) {
            labelPaint.setTextScaleX(
                    Math.min(1, (key.getWidth() * 0.9f) /
                            TextHelper.getStringWidth(key.getLabel(), labelPaint)));
        } else {
            labelPaint.setTextScaleX(1);
        }
        // Limits the label to the key width minus padding on both sides, measured with the scale
        // left by the previous step. Example: key width 100, padding 8 and a measured width of 100
        // give 84 / 100 = 0.84.
        if (key.needsAutoScale()) {
            final float maxHintTextWidth = key.getWidth() - padding * 2;
            final String hintText = key.getLabel();
            final float hintWidth = labelPaint.measureText(hintText);
            if (hintWidth > maxHintTextWidth) {
                labelPaint.setTextScaleX(maxHintTextWidth / hintWidth);
            } else {
                labelPaint.setTextScaleX(1);
            }
        }
        return labelPaint;
    }

    /**
     * Prepare hint label paint.
     *
     * @param key  the key.
     * @param style the {@link KeyDrawParams}s to set.
     * @return The paint object after preference set.
     */
    private Paint prepareHintPaint(Key key, KeyDrawParams style) {
        if (drawParams != style || hintPaint == null) {
            if (hintPaint == null) {
                hintPaint = new Paint();
                hintPaint.setAntiAlias(true);
            }
            // Theme id 2 takes its bold hint typeface from MiscUtil.getFlatTypeface.
            if (ThemeManager.getInstance().getCurrentThemeId() == 2) {
                hintPaint.setTypeface(MiscUtil.getFlatTypeface(Typeface.DEFAULT_BOLD));
            } else {
                hintPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            applyAlpha(hintPaint, style.alpha);
        }
        hintPaint.setTextSize(key.selectHintTextSize(style));
        hintPaint.setColor(key.selectHintTextColor(style));
        // Alignment follows drawHintLabel: LEFT for hints drawn beside the label, CENTER for the
        // two other placements; it is changed only when it differs.
        if (key.hasHintLabel() && hintPaint.getTextAlign() != Paint.Align.LEFT) {
            hintPaint.setTextAlign(Paint.Align.LEFT);
        } else if (!key.hasHintLabel() && hintPaint.getTextAlign() != Paint.Align.CENTER) {
            hintPaint.setTextAlign(Paint.Align.CENTER);
        }
        return hintPaint;
    }

    /**
     * Prepare sub label paint.
     *
     * @param key  the key.
     * @param style the {@link KeyDrawParams}s to set.
     * @return The paint object after preference set.
     */
    private Paint prepareSublabelPaint(final Key key, final KeyDrawParams style) {
        // Typeface, size and centered alignment depend only on the params, so they are set when
        // the params change; the color is set for every key.
        if (drawParams != style || secondaryPaint == null) {
            if (secondaryPaint == null) {
                secondaryPaint = new Paint();
                secondaryPaint.setAntiAlias(true);
            }
            if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
                secondaryPaint.setTypeface(Typeface.DEFAULT);
            } else {
                secondaryPaint.setTypeface(style.typeface);
            }
            secondaryPaint.setTextSize(style.sublabelSize);
            secondaryPaint.setTextAlign(Paint.Align.CENTER);
        }
        secondaryPaint.setColor(key.selectSublabelColor(style));

        return secondaryPaint;
    }

    private Paint prepareSpacebarPaint(Keyboard keyboard) {
        // Once created, only the alpha and the typeface (the applied font) are refreshed on later
        // calls. Colour and text size are fixed by the first call.
        if (spacebarPaint != null) {
            spacebarPaint.setAlpha(alpha);
        } else {
            spacebarPaint = new Paint();
            spacebarPaint.setAntiAlias(true);
            spacebarPaint.setTextAlign(Paint.Align.CENTER);
            int spaceTextColor = ThemeManager.getInstance().getResourceId("spacebarTextColor");
            // Text size is a fixed fraction of the usable space key height. Example: most common
            // key height 150 and vertical gap 10 give 140, so a ratio of 0.3 would give 42 pixels.
            int spaceKeyHeight = keyboard.mostCommonKeyHeight - keyboard.verticalGap;
            float spacebarRatio = AppContext.getContext().getResources().getFraction(R.fraction.spacebar_text_ratio, 1, 1);

            spacebarPaint.setColor(spaceTextColor);
            spacebarPaint.setTextSize(spaceKeyHeight * spacebarRatio);
        }
        // The default typeface is used while a cool font style is active or when Font is not
        // supported, otherwise the applied font.
        if ((CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) || !Font.isSupport()) {
            spacebarPaint.setTypeface(Typeface.DEFAULT);
        } else {
            spacebarPaint.setTypeface(Font.getInstance().getFontType(AppContext.getContext()));
        }

        return spacebarPaint;
    }

    /**
     * Created on first use with a 1 dp stroke and the theme's "flatKeyboardDivider" color, which
     * is 0 if the theme has none; later calls reuse it as is.
     */
    private Paint getDividerPaint() {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(DensityUtils.dpToPx(AppContext.getContext(), 1.0f));
            dividerPaint.setStyle(Paint.Style.STROKE);
            int dividerColor = ThemeManager.getInstance().getIntOrDefault("flatKeyboardDivider", 0);
            dividerPaint.setColor(dividerColor);
        }
        return dividerPaint;
    }

    /**
     * Looks up the key with code 32 in this keyboard; when there is none, the icon cached by an
     * earlier call, possibly null, is returned.
     */
    private Drawable loadSpaceIcon(Keyboard keyboard) {
        Key spaceKey = keyboard.getKey(32);
        if (spaceKey != null) {
            spaceIcon = spaceKey.getDrawable(keyboard.iconsSet, 255, null);
        }
        return spaceIcon;
    }

    /**
     * The space bar names its language always on the no-language keyboard ("zz"); otherwise only
     * for the current language, and then only when several languages are enabled or it differs
     * from the system language.
     */
    private static boolean showsLanguageOnSpacebar(Locale keyboardLocale) {
        if (keyboardLocale == null) {
            return false;
        }
        if ("zz".equalsIgnoreCase(keyboardLocale.getLanguage())) {
            return true;
        }
        // Locale.equals also compares country and variant, so a keyboard of the same language but
        // another region does not show its name.
        if (!keyboardLocale.equals(KeyboardSession.getInstance().getCurrentLocale())) {
            return false;
        }
        return KeyboardLanguageManager.getInstance().getEnabledLanguages().size() > 1
                || !keyboardLocale.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    private void drawSpacebar(Keyboard keyboard, Key key, Canvas canvas) {
        // Recorded so that the fade and idle animators invalidate this key on each frame.
        this.currentKey = key;
        final int width = key.getDrawWidth();
        final int height = key.getHeight();

        // Needs spaceLogo, spaceMicIcon and both arrows, so loadAttributes must have run before.
        if (showsLanguageOnSpacebar(keyboard.id.locale)) {
            KeyboardSubtype keyboardSubtype = keyboard.id.subtype;
            final int textWidth;
            final int textAlpha;
            // The no-language keyboard draws the logo instead of text; the logo width, capped at
            // the key width, stands in for the text width when placing the arrows.
            if ("zz".equalsIgnoreCase(keyboard.id.locale.getLanguage())) {
                drawSpaceLogo(canvas, key);
                int logoIntrinsicWidth = spaceLogo.getIntrinsicWidth();
                textWidth = Math.min(logoIntrinsicWidth, width);
                textAlpha = 217;
            } else {
                final Paint paint = prepareSpacebarPaint(keyboard);

                int maxTextWidth = key.getWidth();
                int micIntrinsicWidth = Math.min(spaceMicIcon.getIntrinsicWidth(), maxTextWidth);
                int languageArrowIntrinsicWidth =
                        languageArrowLeft.getIntrinsicWidth() + languageArrowRight.getIntrinsicWidth();
                // Room for the name is the key width minus two microphone widths and both arrows.
                // Example: key 500, microphone 40, arrows 20 and 20 give 500 - 80 - 40 = 380 for
                // getFittingName.
                maxTextWidth = maxTextWidth - 2 * micIntrinsicWidth - languageArrowIntrinsicWidth;
                String fitName = keyboardSubtype.getFittingName(maxTextWidth, paint);

                final float x = width / 2;
                final float descent = paint.descent();
                final float textHeight = -paint.ascent() + descent;
                // Centers the full text box vertically and draws at that bottom minus the descent.
                // Example: height 150, ascent -30, descent 8 give baseline 75 + 19 = 94 and text
                // drawn at 86.
                final float baseline = height / 2 + textHeight / 2;

                canvas.drawText(fitName, x, baseline - descent, paint);
                textWidth = (int) Math.ceil(paint.measureText(fitName));
                // Taken from the space bar paint, which carries the animated alpha, so the arrows
                // fade together with the text.
                textAlpha = paint.getAlpha();
            }

            KeyboardActionHandler inputController = KeyboardUiUtil.getInputController();
            // Arrows need more than one enabled language and an input controller that asks for
            // them.
            final boolean drawLanguageArrow = KeyboardLanguageManager.getInstance().getEnabledLanguages().size() > 1
                    && inputController != null && inputController.shouldShowLanguageArrows();
            if (drawLanguageArrow) {
                int langArrowWidth = languageArrowLeft.getIntrinsicWidth();
                int langArrowHeight = languageArrowLeft.getIntrinsicHeight();

                // 左箭头
                int arrowLeft = arrowSpacing;
                // When both arrows at the default spacing do not fit around the text, they move in
                // to sit arrowGap from the text, never past the key edge. Example: width 300, text
                // 250, arrow 20, spacing 10, gap 2 gives 314 > 300, so arrowLeft = 25 - 2 - 20 =
                // 3.
                if (2 * (arrowSpacing + arrowGap + langArrowWidth) + textWidth > width) {
                    arrowLeft = (width - textWidth) / 2 - arrowGap - langArrowWidth;
                    if (arrowLeft < 0) {
                        arrowLeft = 0;
                    }
                }
                int arrowTop = (height - langArrowHeight) / 2;

                languageArrowLeft.setAlpha(textAlpha);
                languageArrowRight.setAlpha(textAlpha);
                // Arrows with color of spaceTextColor
                languageArrowLeft.setColorFilter(spacebarTextColor, PorterDuff.Mode.SRC_ATOP);
                languageArrowRight.setColorFilter(spacebarTextColor, PorterDuff.Mode.SRC_ATOP);
                drawDrawable(languageArrowLeft, canvas, arrowLeft, arrowTop,
                        langArrowWidth, langArrowHeight);

                // 右箭头
                drawDrawable(languageArrowRight, canvas,
                        width - arrowLeft - langArrowWidth, arrowTop,
                        langArrowWidth, langArrowHeight);

                languageArrowLeft.setColorFilter(null);
                languageArrowRight.setColorFilter(null);
            }
        }

        // Draw the spacebar icon at the bottom
        if (loadSpaceIcon(keyboard) != null) {
            final int iconWidth = spaceIcon.getIntrinsicWidth();
            final int iconHeight = spaceIcon.getIntrinsicHeight();
            final int iconX = (width - iconWidth) / 2;
            drawDrawable(spaceIcon, canvas, iconX, height - iconHeight, iconWidth, iconHeight);
        }

        // 绘制图标cell
        drawMicIcon(canvas, key);
    }

    /**
     * Returns the x to pass to drawText, matching the alignment set in prepareLabelPaint: key
     * center, padding from an edge, center shifted left by one 'M' width, or center shifted by
     * half the block of text, icon and 5% gap.
     */
    private float computeLabelX(final Key key, Drawable drawable) {
        float foundX = key.getWidth() * 0.5f;
        if (key.isAlignLeft()) {
            foundX = padding;
        } else if (key.isAlignRight()) {
            foundX = key.getWidth() - padding;
        } else if (key.isAlignLeftOfCenter()) {
            foundX -= TextHelper.getCharWidth(WIDE_CHAR, labelPaint);
        } else if (key.hasLabelWithIconLeft() && drawable != null) {
            float width = TextHelper.getStringWidth(key.getLabel(), labelPaint) + drawable.getIntrinsicWidth() + (key.getWidth() * 0.05f);
            foundX += width / 2;
        } else if (key.hasLabelWithIconRight() && drawable != null) {
            float width = TextHelper.getStringWidth(key.getLabel(), labelPaint) + drawable.getIntrinsicWidth() + (key.getWidth() * 0.05f);
            foundX -= width / 2;
        }
        return foundX;
    }

    private void drawKeyIcon(Canvas canvas, Key key, Drawable labelIcon, int iconsColor) {
        // Draws only keys with no label and an icon, and never the space key, whose extras come
        // from drawSpacebar.
        if (key.getLabel() != null || labelIcon == null
                || key.getCode() == 32) {
            return;
        }

        final int width = key.getWidth();
        final int height = key.getHeight();
        // Each dimension is clamped to the key on its own, so an oversized icon can be squashed.
        int iconWidth = Math.min(labelIcon.getIntrinsicWidth(), width);
        final int iconHeight = Math.min(labelIcon.getIntrinsicHeight(), height);
        final int top = (height - iconHeight) / 2;
        final int iconX;
        if (key.isAlignLeft()) {
            iconX = padding;
        } else if (key.isAlignRight()) {
            iconX = width - padding - iconWidth;
        } else {
            iconX = (width - iconWidth) / 2;
        }

        // For code -11, while EmojiEgg says to show the egg: if it is not active yet, frame 1 is
        // drawn and the sweep starts; while the sweep runs, the current frame is drawn; in both
        // cases the normal icon is skipped.
        if (key.getCode() == -11) {
            animatedKey = key;
            if (EmojiEgg.shouldShowEgg()) {
                if (!EmojiEgg.isEggActive()) {
                    sweepFrame = 1;

                    drawSweepIcon(canvas, iconX, top, iconWidth, iconHeight);
                    startSweepAnimation();

                    return;
                }
                if (sweepAnimator != null && sweepAnimator.isRunning()) {
                    drawSweepIcon(canvas, iconX, top, iconWidth, iconHeight);
                    return;
                }
            }
        }

        // A theme picture replaces the icon but is drawn in the bounds computed from the original
        // icon.
        Drawable themeDrawable = null;
        final BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            themeDrawable = theme.getKeyDrawable(key);
        }
        if (themeDrawable != null) {
            labelIcon = themeDrawable;
            if (iconsColor != -1) {
                labelIcon.setAlpha(iconsColor);
            }
        } else {
            if (iconsColor != -1) {
                labelIcon.setAlpha(iconsColor);
            }
        }
        drawDrawable(labelIcon, canvas, iconX, top, iconWidth, iconHeight);
    }

    /**
     * Draws the frame 1.2 times wider and 1.25 times as tall as that width, centered horizontally
     * with its bottom on the icon's bottom. Example: a 40 by 40 icon at (30, 55) gives a 48 by 60
     * frame at (26, 35), ending at 95 like the icon.
     */
    private void drawSweepIcon(Canvas canvas, int iconX, int top, int iconWidth, int iconHeight) {
        final Drawable gifDrawable = EmojiEgg.getEggDrawable(sweepFrame);
        // 图片放大绘制，底边与原图标对齐
        int scaledWidth = (int) (iconWidth * 1.2f);
        int scaledHeight = (int) (scaledWidth * 1.25f);
        drawDrawable(gifDrawable, canvas, (int) (iconX - (scaledWidth - iconWidth) / 2.0f),
                top - (scaledHeight - iconHeight), scaledWidth, scaledHeight);
    }

    private void drawSpaceLogo(Canvas canvas, Key key) {
        final int width = key.getDrawWidth();
        final int height = key.getHeight();

        final int spaceLogoW = spaceLogo.getIntrinsicWidth();
        final int spaceLogoH = spaceLogo.getIntrinsicHeight();

        // The logo is clamped to the key, centered on the key's draw width and height, then moved
        // by logoOffsetY.
        int iconWidth = Math.min(spaceLogoW, width);
        int iconHeight = Math.min(spaceLogoH, height);

        int iconX = (width / 2) - (iconWidth / 2);
        int iconY = (height / 2) - (iconHeight / 2);
        iconY += logoOffsetY;

        // 按空格键文字颜色着色并半透明绘制
        spaceLogo.setColorFilter(spacebarTextColor, PorterDuff.Mode.SRC_ATOP);
        // This alpha stays on the logo, and drawSpacebar uses the same 217 for the arrows on the
        // no-language keyboard.
        spaceLogo.setAlpha(217);
        drawDrawable(spaceLogo, canvas, iconX, iconY, iconWidth, iconHeight);
        spaceLogo.setColorFilter(null);
    }

    private void drawMicIcon(Canvas canvas, Key key) {
        // The microphone icon is drawn only when KeyboardStats asks for the top entry.
        if (!KeyboardStats.getInstance().shouldShowTopEntry()) {
            return;
        }

        final int width = key.getDrawWidth();
        final int height = key.getHeight();

        final int micW = spaceMicIcon.getIntrinsicWidth();
        final int micH = spaceMicIcon.getIntrinsicHeight();

        int iconWidth = Math.min(micW, width);
        int iconHeight = Math.min(micH, height);

        spaceMicIcon.setColorFilter(spacebarTextColor, PorterDuff.Mode.SRC_ATOP);
        // Placed in the bottom right corner of the key's draw width.
        int iconX = (width - iconWidth);
        int iconY = (height - iconHeight);
        drawDrawable(spaceMicIcon, canvas, iconX, iconY, iconWidth, iconHeight);
        spaceMicIcon.setColorFilter(null);
    }

    /**
     * Translates so the bounds can start at (0, 0) and translates back afterwards, so the canvas
     * origin is unchanged for the next draw without save and restore.
     */
    private static void drawDrawable(Drawable icon, Canvas canvas, int x, int y, int width, int height) {
        canvas.translate(x, y);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        canvas.translate(-x, -y);
    }

    private void drawSpacebarIfSpace(Keyboard keyboard, Key key, Canvas canvas) {
        if (key.getCode() != 32) {
            return;
        }
        drawSpacebar(keyboard, key, canvas);
    }

    private void drawMoreIndicator(Canvas canvas, Key key, KeyDrawParams style) {
        // Needs a popup hint and a non-null more-keys list, and is never drawn on the space key.
        if (!key.hasPopupHint() || key.getMoreKeys() == null
                || key.getCode() == 32) {
            return;
        }

        final int width = key.getWidth();
        final int height = key.getHeight();
        final Paint paint = prepareSublabelPaint(key, style);

        final String text = "\u2026";
        // Centered half an 'M' width inside the right label margin, with its baseline hintMarginY
        // above the bottom edge.
        final float x = width - labelMarginX - TextHelper.getCharWidth(WIDE_CHAR, paint) / 2;
        final float y = height - hintMarginY;

        canvas.drawText(text, x, y, paint);
    }

    private void setDrawParams(KeyDrawParams style) {
        // Stored only here, at the end of drawKeyContents, which lets the prepare*Paint methods
        // detect a new params object on the next key.
        if (this.drawParams != style) {
            this.drawParams = style;
        }
    }

    /**
     * Must run before any drawing: it sets the view used for invalidation and loads the dimensions
     * and drawables that the draw methods read without null checks.
     */
    public void loadAttributes(KeyboardView keyboardView, AttributeSet mattrs) {
        final Context context = keyboardView.getContext();
        this.keyboardView = keyboardView;
        final TypedArray a = context.obtainStyledAttributes(
                mattrs, com.keyboard.core.R.styleable.KeyboardView, R.attr.keyboardViewStyle,
                R.style.KeyboardView);

        // Values are read by index from the KeyboardView styleable, each falling back to 0, and
        // the TypedArray is recycled right after.
        padding = a.getDimensionPixelOffset(7, 0);
        labelMarginX = a.getDimension(5, 0);
        labelMarginY = a.getDimension(6, 0);
        hintMarginY = a.getDimension(8, 0);
        hintMarginX = a.getDimension(9, 0);
        shadowRadius = a.getFloat(10, 0);
        a.recycle();

        // 扁平主题删除键背景
        flatDeleteBackground = ThemeManager.getInstance().getDrawableByName("flatDeleteKeyBackground");

        // The theme background replaces any set before, and its padding is copied so drawKey can
        // enlarge the background.
        keyBackground = ThemeManager.getInstance().getDrawableByName("keyBackground");
        if (keyBackground != null) {
            keyBackground.getPadding(padding2);
        }

        languageArrowLeft = context.getResources().getDrawable(R.drawable.language_arrow_left);
        languageArrowRight = context.getResources().getDrawable(R.drawable.language_arrow_right);
        spaceMicIcon = context.getResources().getDrawable(R.drawable.space_mic);
        spaceLogo = AppCompatResources.getDrawable(context, R.drawable.ic_space_logo);

        // The theme value is used directly as the tint color for the arrows, logo and microphone.
        spacebarTextColor = ThemeManager.getInstance().getResourceId("spacebarTextColor");
        arrowSpacing = DensityUtils.dpToPx(AppContext.getContext(), 10);
        arrowGap = DensityUtils.dpToPx(AppContext.getContext(), 2);

        logoOffsetY = DensityUtils.dpToPx(AppContext.getContext(), 1);

        // A reload starts with no fade in progress.
        fading = false;
    }

    /**
     * Built only once, so later calls keep the view captured from the first call. After a 1200 ms
     * delay it lowers alpha from 255 to 128 over 200 ms, invalidating the current space key on
     * each frame.
     */
    private void initIdleFadeAnimator(final KeyboardView keyboardView) {
        if (idleFadeAnimator == null) {
            idleFadeAnimator = ValueAnimator.ofInt(255, 128);
            idleFadeAnimator.setDuration(200);
            idleFadeAnimator.setStartDelay(1200);
            idleFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    alpha = ((int) animator.getAnimatedValue());
                    keyboardView.invalidateKey(currentKey);
                }
            });

            idleFadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    alpha = 255;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Fixes the final value at 128, the same resting alpha set by animateIdle and
                    // animatePress when they do not animate.
                    alpha = 128;
                    keyboardView.invalidateKey(currentKey);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Both animators are built only once, so the view and listener from the first call are kept. A
     * press runs 153 to 0 after a 1000 ms delay over 500 ms, and its end starts the 500 ms fade-in
     * from 0 to 127.
     */
    private void initFadeAnimators(final KeyboardView keyboardView, final Animator.AnimatorListener animatorListener) {
        if (fadeInAnimator == null) {
            fadeInAnimator = ValueAnimator.ofInt(0, 127);
            fadeInAnimator.setStartDelay(0);
            fadeInAnimator.setDuration(500);
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    alpha = ((int) animator.getAnimatedValue());
                    keyboardView.invalidateKey(currentKey);
                }
            });

            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    fading = false;

                    // The view is made visible before fading in, so the fade-in shows even if the
                    // view was hidden.
                    if (keyboardView != null && keyboardView.getVisibility() != View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                    }
                    alpha = 0;
                    keyboardView.invalidateKey(currentKey);

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    fading = false;
                    alpha = 127;
                    keyboardView.invalidateKey(currentKey);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        if (fadeOutAnimator == null) {
            fadeOutAnimator = ValueAnimator.ofInt(153, 0);
            fadeOutAnimator.setStartDelay(1000);
            fadeOutAnimator.setDuration(500);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    alpha = ((int) animator.getAnimatedValue());
                    keyboardView.invalidateKey(currentKey);
                }
            });

            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Every fade-out event is passed on to the listener from the first call,
                    // before the local handling.
                    animatorListener.onAnimationStart(animator);

                    fading = true;

                    if (keyboardView != null && keyboardView.getVisibility() != View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                    }
                    alpha = 153;
                    keyboardView.invalidateKey(currentKey);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    fading = false;
                    alpha = 0;
                    // Chaining the fade-in here gives the sequence 153, then 0, then 127 after
                    // each press.
                    fadeInAnimator.start();
                    keyboardView.invalidateKey(currentKey);

                    animatorListener.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    fading = false;
                    animatorListener.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    animatorListener.onAnimationRepeat(animator);
                }
            });
        }
    }

    private void startSweepAnimation() {
        if (sweepAnimator == null) {
            // Frames 1 to 24 over 3600 ms, repeated once, so two passes of about 7.2 seconds in
            // all.
            sweepAnimator = ValueAnimator.ofInt(1, 24);
            sweepAnimator.setDuration(3600);
            sweepAnimator.setRepeatCount(1);
            sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = ((int) animator.getAnimatedValue());

                    // The key is redrawn only when the integer frame changes, not on every
                    // animator tick.
                    if (sweepFrame != value) {
                        sweepFrame = value;

                        keyboardView.invalidateKey(animatedKey);
                    }
                }
            });

            sweepAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Ending or cancelling resets the frame to 0 so drawKeyIcon shows the normal
                    // icon again, and tells EmojiEgg the sweep is over.
                    sweepFrame = 0;
                    keyboardView.invalidateKey(animatedKey);
                    EmojiEgg.markGifApiChanged();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    sweepFrame = 0;
                    keyboardView.invalidateKey(animatedKey);
                    EmojiEgg.markGifApiChanged();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        // Each call restarts the existing animator and triggers the egg, whether it was built now
        // or earlier.
        sweepAnimator.start();
        EmojiEgg.triggerEgg();
    }

    /**
     * A press stops the idle and fade animators, sets alpha to 153 and starts the fade-out; a
     * release only sets alpha to 128 and leaves any running animator going.
     */
    public void animatePress(KeyboardView keyboardView, boolean pressing, final Animator.AnimatorListener animatorListener) {
        initFadeAnimators(keyboardView, animatorListener);
        if (pressing) {
            if (idleFadeAnimator != null && idleFadeAnimator.isStarted()) {
                idleFadeAnimator.cancel();
            }

            // Cancelling a started fade-out fires its cancel listener, which is passed on to the
            // caller's listener.
            if (fadeOutAnimator.isStarted()) {
                fadeOutAnimator.cancel();
            }

            if (fadeInAnimator.isStarted()) {
                fadeInAnimator.cancel();
            }
            alpha = 153;
            fading = true;
            fadeOutAnimator.start();
        } else {
            alpha = 128;
        }
        keyboardView.invalidateKey(currentKey);
    }

    /**
     * With fade and idle both true, all fades stop and the idle fade restarts from 255; otherwise
     * alpha rests at 128. The fade animators exist only after animatePress has run, hence the null
     * checks.
     */
    public void animateIdle(KeyboardView keyboardView, boolean fade, boolean idle) {
        initIdleFadeAnimator(keyboardView);

        if (fade && idle) {
            if (idleFadeAnimator.isStarted()) {
                idleFadeAnimator.cancel();
            }

            if (fadeOutAnimator != null && fadeOutAnimator.isStarted()) {
                fadeOutAnimator.cancel();
            }

            if (fadeInAnimator != null && fadeInAnimator.isStarted()) {
                fadeInAnimator.cancel();
            }
            alpha = 255;
            idleFadeAnimator.start();
        } else {
            alpha = 128;
        }
        keyboardView.invalidateKey(currentKey);
    }
}
