/*
 * Splits the width available to one item into an image size and half of a text-section height,
 * with 0.36 of the item width taken as text.
 */
package com.drarino.appkit;

import kotlin.math.MathKt;

public final class ImageSizeCalculator {

    private final float ratio = 0.36f;

    private final ImageSizeSpec calculateImageSize(float projectedImageWidth) {
        // For width 100: text 36, image 64, and the spec gets 18 from integer halving.
        int textSectionHeight = MathKt.roundToInt(ratio * projectedImageWidth);
        int imageSize = MathKt.roundToInt(projectedImageWidth) - textSectionHeight;
        return new ImageSizeSpec(imageSize, textSectionHeight / 2);
    }

    public final ImageSizeSpec getImageSize(float itemCount, int screenWidth, int totalHorizontalMargin, int totalHorizontalSpacing) {
        return ImageSizeCalculatorKt.isNearlyInteger(itemCount)
                ? getImageSize(MathKt.roundToInt(itemCount), screenWidth, totalHorizontalMargin, totalHorizontalSpacing)
                : calculateImageSize((float) (screenWidth - totalHorizontalMargin - (int) itemCount * totalHorizontalSpacing)
                / ((float) ((int) itemCount) + (itemCount - (float) ((int) itemCount))));
    }

    public final ImageSizeSpec getImageSize(int rowItemCount, int screenWidth, int margin, int spacing) {
        // For example, with 3 items, screen 1080, margin 16 and spacing 8: (1080-32-16)/3 = 344
        // per item.
        return calculateImageSize((float) (screenWidth - margin * 2 - spacing * (rowItemCount - 1)) / (float) rowItemCount);
    }

}
