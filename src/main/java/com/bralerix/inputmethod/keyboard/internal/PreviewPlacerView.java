package com.bralerix.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The overlay over the window that holds key previews and the more-keys panel as children, and
 * draws the release highlight and the gesture trail on top of them in keyboard view
 * coordinates.
 */
public class PreviewPlacerView extends RelativeLayout {
    private int originX;
    private int originY;
    private PreviewLayoutHelper layoutPreview;
    private GesturePreviewPlacer gesturePreview;

    public PreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addLayoutPreview(PreviewLayoutHelper preview) {
        layoutPreview = preview;
    }

    public void addGesturePreview(GesturePreviewPlacer preview) {
        gesturePreview = preview;
    }

    /**
     * Where the keyboard view sits in the window (originCoords[0], originCoords[1]) and its size.
     */
    public void setKeyboardViewGeometry(int[] originCoords, int width, int height) {
        originX = originCoords[0];
        originY = originCoords[1];
        if (layoutPreview != null) {
            layoutPreview.setKeyboardSize(width, height);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.translate(originX, originY);
        if (layoutPreview != null) {
            layoutPreview.draw(canvas);
        }
        if (gesturePreview != null) {
            gesturePreview.draw(canvas);
        }
        canvas.translate(-originX, -originY);
    }
}
