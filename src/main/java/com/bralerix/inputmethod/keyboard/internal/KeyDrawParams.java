package com.bralerix.inputmethod.keyboard.internal;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The text sizes, colors and typeface keys are drawn with. Sizes are in pixels; alpha is 0-255.
 */
public class KeyDrawParams {
    public Typeface typeface = Typeface.DEFAULT;
    /**
     * Size of single-letter labels.
     */
    public float letterSize;
    /**
     * Size of labels with more than one letter.
     */
    public float labelSize;
    public float hintLabelSize;
    public float sublabelSize;
    public float previewTextSize;

    public int textColor = Color.BLACK;
    public int functionalTextColor = Color.BLACK;
    public int hintLabelColor = Color.GRAY;
    public int sublabelColor = Color.GRAY;
    public int shadowColor = Color.TRANSPARENT;
    public int alpha = 255;
}
