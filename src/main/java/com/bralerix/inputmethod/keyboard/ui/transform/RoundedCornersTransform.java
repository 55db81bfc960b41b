package com.bralerix.inputmethod.keyboard.ui.transform;

import android.content.Context;

import com.bralerix.inputmethod.keyboard.ui.common.RoundCornerTransformation;

/**
 * The same rounded-corner transformation as RoundCornerTransformation, under the name the flash pop
 * uses.
 */
public class RoundedCornersTransform extends RoundCornerTransformation {

    public RoundedCornersTransform(Context context, int radius, int margin) {
        super(context, radius, margin);
    }
}
