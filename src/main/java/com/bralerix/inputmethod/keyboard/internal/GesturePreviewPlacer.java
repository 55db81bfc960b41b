package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.keyboardtheme.ThemeManager;

/**
 * Draws a pointer's gesture trail on the preview overlay as a rounded line through its recent
 * points.
 */
public class GesturePreviewPlacer {
    private static final int DEFAULT_COLOR = 0xFF2196F3;
    private static final int MAX_POINTS = 64;

    private final PreviewPlacerView placer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] xs = new int[MAX_POINTS];
    private final int[] ys = new int[MAX_POINTS];
    private int pointCount;

    /**
     * @param attrs the keyboard view's attributes; read while the caller holds them
     */
    public GesturePreviewPlacer(PreviewPlacerView placer, TypedArray attrs) {
        this.placer = placer;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4 * placer.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes the tracker's current trail and redraws it; an empty trail removes it.
     */
    public void showGesturePreview(KeyboardLayoutUtils tracker) {
        pointCount = tracker == null ? 0 : tracker.getTrail(xs, ys);
        path.reset();
        for (int i = 0; i < pointCount; i++) {
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        placer.invalidate();
    }

    void draw(Canvas canvas) {
        if (pointCount < 2) {
            return;
        }
        int color = ThemeManager.getInstance().getResourceId("gestureTrailColor");
        paint.setColor(color != 0 ? color : DEFAULT_COLOR);
        canvas.drawPath(path, paint);
    }
}
