/*
 * Static helpers for keyboard text: emoji detection through the EmojiLoader service, cutting text
 * at the zero-width space marker from GifSearchModule, pattern checks for URLs, emails, phone
 * numbers and hashtags, and width measurement used to scale or ellipsize labels so they fit.
 * measureText swaps the paint's typeface only for the call and restores it. fitsLanguageLabel,
 * computeTextScale and ellipsizeText leave a text scale set on the paint or view they are given.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

import android.graphics.Rect;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GifSearchModule;

import java.util.List;

/**
 * Helper utilities for text measurement and processing within the keyboard UI.
 * Uses {@link android.graphics.Typeface} and text metrics for scaling labels.
 */
public class TextHelper {
    /**
     * Only the last 14 chars are split, e.g. a 20-char text passes chars 6 to 19, and the answer
     * is the isEmoji flag of the final part; a null or empty split gives false.
     */
    public static boolean endsWithEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        List<EmojiLoader.EmojiTextPart> list;
        if (text.length() > 14) {
            list = ((EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI)).splitEmojiText(text.substring(text.length() - 14));
        } else {
            list = ((EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI)).splitEmojiText(text);
        }
        if (list == null || list.size() <= 0) {
            return false;
        }
        EmojiLoader.EmojiTextPart emojiTextPart = list.get(list.size() - 1);
        return emojiTextPart.isEmoji;
    }

    // True when the whole text is made up of emoji.
    public static boolean isAllEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        List<String> list = ((EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI)).splitEmojis(text);
        if (list.size() == 0) {
            return false;
        }
        // Compares char counts, not content: pieces of lengths 2 and 2 against a 4-char text give
        // true.
        int totalLength = 0;
        for (String emoji : list) {
            totalLength += emoji.length();
        }
        return totalLength == text.length();
    }

    /**
     * Returns the text before the last zero-width space, trimmed; text without the marker comes
     * back unchanged and untrimmed, and null or empty gives an empty string.
     */
    public static String trimCandidate(String text) {
        String empty = "";
        if (TextUtils.isEmpty(text)) {
            return empty;
        }
        if (text.contains(GifSearchModule.zeroWidthSpace)) {
            text = text.substring(0, text.lastIndexOf(GifSearchModule.zeroWidthSpace));
            if (!TextUtils.isEmpty(text)) {
                text = text.trim();
            }
        }
        return text;
    }

    // Scans backwards over characters between '.' and 'z', looking for "//", "www." or a dotted path.
    public static boolean endsWithUrl(CharSequence charSequence) {
        int length = charSequence.length();
        if (length == 0) {
            return false;
        }
        int dotSeen = 0;
        int slashCount = 0;
        int slashSeen = 0;
        int wCount = 0;
        int lastCodePoint = 0;
        while (length > 0) {
            int codePointBefore = Character.codePointBefore(charSequence, length);
            lastCodePoint = codePointBefore;
            // 46 is '.', 47 '/', 119 'w' and 122 'z'; anything outside 46 to 122, such as a space,
            // ends the scan.
            if (codePointBefore < 46 || codePointBefore > 122) {
                break;
            }
            if (46 == codePointBefore) {
                dotSeen = 1;
            }
            if (47 == codePointBefore) {
                int nextSlashCount = slashCount + 1;
                if (2 == nextSlashCount) {
                    return true;
                }
                slashSeen = 1;
                slashCount = nextSlashCount;
            } else {
                slashCount = 0;
            }
            if (119 == codePointBefore) {
                wCount++;
            } else {
                wCount = 0;
            }
            length = Character.offsetByCodePoints(charSequence, length, -1);
        }
        if (3 <= wCount && dotSeen != 0) {
            return true;
        }
        // A single slash at the left end counts when the scan reached the start or stopped at
        // whitespace, e.g. ' /path'; lastCodePoint is the character that stopped the loop.
        if (1 == slashCount && (length == 0 || Character.isWhitespace(lastCodePoint))) {
            return true;
        }
        // Otherwise any dot plus any slash in the run is enough, e.g. 'a.b/c'.
        return dotSeen != 0 && slashSeen != 0;
    }

    public static int measureText(CharSequence charSequence, TextPaint textPaint) {
        if (TextUtils.isEmpty(charSequence)) {
            return 0;
        }
        // The typeface is swapped for DEFAULT or DEFAULT_BOLD to match the text's style and put
        // back at the end, so the caller's paint keeps its typeface.
        Typeface typeface = textPaint.getTypeface();
        textPaint.setTypeface(getTypefaceFor(charSequence));
        float[] widths = new float[charSequence.length()];
        int textWidths = textPaint.getTextWidths(charSequence, 0, charSequence.length(), widths);
        int total = 0;
        for (int index = 0; index < textWidths; index++) {
            // Each width is rounded after adding 0.5, which rounds up in most cases: 3.0 and 3.2
            // both give 4, so the total can exceed the drawn width.
            total += Math.round(widths[index] + 0.5f);
        }
        textPaint.setTypeface(typeface);
        return total;
    }

    private static Typeface getTypefaceFor(CharSequence charSequence) {
        if (!(charSequence instanceof SpannableString)) {
            return Typeface.DEFAULT;
        }
        // Only SpannableString is checked and only the first StyleSpan counts; style 1 is
        // Typeface.BOLD, any other style gives DEFAULT.
        StyleSpan[] styleSpans = ((SpannableString) charSequence).getSpans(0, charSequence.length(), StyleSpan.class);
        if (styleSpans.length == 0) {
            return Typeface.DEFAULT;
        }
        if (styleSpans[0].getStyle() == 1) {
            return Typeface.DEFAULT_BOLD;
        }
        return Typeface.DEFAULT;
    }

    public static boolean fitsLanguageLabel(int width, String label, Paint paint) {
        // The margin is truncated before doubling, so 10.7 becomes 20.
        int margins = (int) AppContext.getContext().getResources().getDimension(R.dimen.language_on_spacebar_horizontal_margin) * 2;
        // Scale is reset first, and the unscaled width is compared with the full width, margins
        // ignored. Otherwise the label is scaled into width minus margins but not below 0.8: width
        // 200, margins 20 and textWidth 210 give 180/210 ≈ 0.86, which is set on the paint before
        // re-measuring. The paint keeps whichever scale was last set.
        paint.setTextScaleX(1.0f);
        float textWidth = getStringWidth(label, paint);
        if (textWidth < ((float) width)) {
            return true;
        }
        float scale = ((float) (width - margins)) / textWidth;
        if (scale < 0.8f) {
            return false;
        }
        paint.setTextScaleX(scale);
        if (getStringWidth(label, paint) < ((float) (width - margins))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the whole text from the current connection up to the last zero-width space, not
     * trimmed, or an empty string when there is no connection or no text.
     */
    public static String getCurrentWord() {
        InputConnector connection = InputManager.getInstance().getConnection();
        String allText = connection == null ? "" : connection.getAllText();
        if (TextUtils.isEmpty(allText)) {
            return "";
        }
        if (allText.contains(GifSearchModule.zeroWidthSpace)) {
            allText = allText.substring(0, allText.lastIndexOf(GifSearchModule.zeroWidthSpace));
        }
        return allText;
    }

    /**
     * matches() needs the whole string to fit: either an http, https, ftp or file scheme and a
     * path, or a host-like name of 2 to 256 chars, a dot, a 2 to 6 lowercase-letter suffix and an
     * optional tail, e.g. 'example.com/a'.
     */
    public static boolean isUrl(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.matches("((https?|ftp|file)://)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]") || text.matches("[-a-zA-Z0-9@:%._+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_+.~#?&/=]*)");
        }
        return false;
    }

    public static boolean isEmail(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        }
        return false;
    }

    /**
     * Two or more of digits, '_', ',', parentheses, '+' or '-'; '12' passes, while any space makes
     * it fail.
     */
    public static boolean isPhoneNumber(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.matches("[0-9_,()+\\-]{2,}");
        }
        return false;
    }

    public static boolean isHashtag(String text) {
        // A lone '#' counts.
        return !TextUtils.isEmpty(text) && text.startsWith("#");
    }

    public static void ellipsizeText(TextView textView, int maxWidth, float minScale) {
        CharSequence text = textView.getText();
        TextPaint paint = textView.getPaint();
        // computeTextScale resets the paint's scale to 1 before measuring. Below minScale the text
        // is middle-ellipsized to maxWidth / minScale so that drawing at minScale fits maxWidth:
        // maxWidth 100 and minScale 0.8 give 125. If the result still measures 125 or more, say
        // 130, it is ellipsized again to 2*125 - 130 - 2 = 118.
        float scale = computeTextScale(textView, maxWidth);
        if (scale < minScale) {
            float targetWidth = maxWidth / minScale;
            CharSequence ellipsized = TextUtils.ellipsize(text, paint, targetWidth, TextUtils.TruncateAt.MIDDLE);
            float measuredWidth = (float) measureText(ellipsized, paint);
            if (targetWidth <= measuredWidth) {
                ellipsized = TextUtils.ellipsize(text, paint, targetWidth * 2.0f - measuredWidth - 2.0f, TextUtils.TruncateAt.MIDDLE);
            }
            textView.setText(ellipsized);
        }
        textView.setTextScaleX(Math.max(scale, minScale));
    }

    /**
     * Returns maxWidth over the measured width when the text is wider, e.g. 100 / 125 = 0.8, else
     * 1.
     */
    public static float computeTextScale(TextView textView, int maxWidth) {
        textView.getPaint().setTextScaleX(1.0f);
        int measuredWidth = measureText(textView.getText(), textView.getPaint());
        if (measuredWidth <= maxWidth) {
            return 1.0f;
        }
        return ((float) maxWidth) / ((float) measuredWidth);
    }

    /**
     * Width of the bounds the given characters cover when drawn with paint.
     */
    public static float getCharWidth(char[] chars, Paint paint) {
        // getTextBounds gives ink bounds, which can be narrower than the advance widths
        // measureText adds up.
        Rect bounds = new Rect();
        paint.getTextBounds(chars, 0, chars.length, bounds);
        return bounds.width();
    }

    /**
     * Height of the bounds the given characters cover when drawn with paint.
     */
    public static float getCharHeight(char[] chars, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(chars, 0, chars.length, bounds);
        return bounds.height();
    }

    /**
     * Width of the bounds the string covers when drawn with paint.
     */
    public static float getStringWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }
}
