/*
 * Returns true when a value is within 0.1 of the nearest integer: 2.95 passes, 2.5 does not.
 */
package com.drarino.appkit;

import kotlin.math.MathKt;

public final class ImageSizeCalculatorKt {

    static final boolean isNearlyInteger(float value) {
        return Math.abs((float) MathKt.roundToInt(value) - value) < 0.1;
    }

}
