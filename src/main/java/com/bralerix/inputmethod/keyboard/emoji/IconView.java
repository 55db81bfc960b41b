/*
 * A View that draws a bitmap rendered from its text or, when there is none, a drawable icon.
 * Setting non-empty text schedules IconRenderer, which reads getPaint and getSide and later calls
 * setBitMap and postInvalidate. The paint is built once, on the first getPaint, from the text
 * size, color and typeface set before it, so those setters must run before the first text is set.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

public class IconView extends View {
    private TextPaint paint;
    protected String text;
    private Typeface typeface;
    private int textColor;
    private int textSizeUnit;
    private float textSize;
    private int side;
    protected Bitmap bitmap;

    private Drawable icon;

    public IconView(Context context) {
        super(context);
    }

    /**
     * Goes through the shared renderer, so the bitmap arrives asynchronously.
     */
    private void scheduleRender() {
        final IconRenderer renderer = IconRenderer.getInstance();
        renderer.renderIcon(this);
    }

    public IconView setIcon(final Drawable drawable) {
        this.icon = drawable;

        return this;
    }


    public void setTextSize(int unit, float size) {
        this.textSizeUnit = unit;
        this.textSize = size;
    }

    public TextPaint getPaint() {
        // Built once and cached. Later calls to setTextSize, setTextColor or setTypeface do not
        // change a paint that already exists.
        if (paint == null) {
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            Context context = getContext();
            Resources res = context == null ? Resources.getSystem() : context.getResources();
            // applyDimension converts the size to pixels; for example, an SP unit is scaled by the
            // display's scaled density.
            paint.setTextSize(TypedValue.applyDimension(textSizeUnit, textSize, res.getDisplayMetrics()));
            paint.setColor(textColor);
            paint.setTypeface(typeface);
        }
        return paint;
    }

    public int getSide() {
        return side;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A rendered bitmap takes priority over the icon. A recycled bitmap is skipped, because
        // drawing one throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, getPaint());
        } else if (icon != null) {//图标样式
            canvas.save();
            // Both offsets are worked out from the width alone, which centers the icon on a square
            // view. The drawable draws within its own bounds.
            canvas.translate((getWidth() - icon.getIntrinsicWidth()) / 2, (getWidth() - icon.getIntrinsicWidth()) / 2);
            icon.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Called from the renderer's worker thread; onDraw reads it on the UI thread after
     * postInvalidate.
     */
    public void setBitMap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setText(String text) {
        // The same non-empty text returns early with no new render. Null or empty text replaces
        // the text but keeps the old bitmap.
        if (!TextUtils.isEmpty(this.text) && this.text.equals(text)) {
            return;
        }
        this.text = text;
        if (!TextUtils.isEmpty(this.text)) {
            scheduleRender();
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
