/*
 * Draws a rounded button whose whole look is its background. That background is a LayerDrawable
 * stacking an optional shadow layer, a state list of filled rounded shapes (disabled, pressed and
 * normal colour) and the icon, which is placed by layer insets. init reads the colours, corner
 * radius and shadow geometry from styled attributes and builds a first background. onLayout then
 * recomputes radius, inset and innerRect from the measured height and rebuilds it. The two inner
 * drawable classes read width, height, inset and innerRect from the view when they draw, so their
 * geometry follows the last layout.
 */
package com.bralerix.fab;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.keyboard.resources.R;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.util2.DensityUtils;
import com.bralerix.widget.RatioImageView;

public class FloatCircleRoundRectButton extends RatioImageView {
    /**
     * Drawing with CLEAR erases pixels, so the shadow drawable can remove its own filled shape and
     * keep only the shadow around it.
     */
    private final static Xfermode CLEAR_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    int width;
    int height;
    RectF outerRect = null;
    /**
     * The outer bounds shrunk by inset on every side; the shadow drawable fills and clears exactly
     * this rectangle.
     */
    RectF innerRect = null;

    /**
     * Kept only as the top background layer; these overrides never set the ImageView's own image.
     */
    private Drawable iconDrawable;
    private int shadowColor;
    /**
     * Adds the shadow layer at index 0, which moves the state and icon layers up by one.
     */
    boolean shadowEnabled = true;
    private int normalColor;

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Compared by reference, so passing the same instance again skips the rebuild.
        if (iconDrawable != drawable) {
            iconDrawable = drawable;
            updateBackground();
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != iconDrawable) {
            iconDrawable = drawable;
            updateBackground();
        }
    }

    /**
     * Only stores the colour; the state shapes copy it when they are built, so it shows after the
     * next updateBackground, such as the next layout or icon change.
     */
    public void setNormalColorRes(Context context, int resVal) {
        normalColor = context.getResources().getColor(resVal);
    }

    private int disabledColor;
    private int pressedColor;
    /**
     * Default corner radius; the attribute may override it, and onLayout replaces it with a value
     * taken from the height.
     */
    private int radius = DensityUtils.dpToPx(getContext(), 28);
    private int inset;

    /**
     * Default shadow blur and offset in pixels, used by the shadow paint and to move the icon
     * inset clear of the shadow.
     */
    private int shadowRadius = DensityUtils.dpToPx(getContext(), 3);
    private int shadowDx = DensityUtils.dpToPx(getContext(), 0);
    private int shadowDy = DensityUtils.dpToPx(getContext(), 1);

    private int iconSize = DensityUtils.dpToPx(getContext(), 24);

    public FloatCircleRoundRectButton(Context context) {
        this(context, null);
    }

    public FloatCircleRoundRectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers run after super returns, so getContext() already works for the dp
     * defaults, and before init replaces them with attribute values.
     */
    public FloatCircleRoundRectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * All eight corner radii equal radius and there is no inner hole, which gives a solid rounded
     * shape.
     */
    private Drawable createRoundDrawable(int color) {
        RoundRectShape roundRect = new RoundRectShape(new float[]{radius, radius, radius, radius,
                radius, radius, radius, radius}, null, null);

        ShapeDrawable shape = new InsetShapeDrawable(roundRect);
        shape.getPaint().setColor(color);
        return shape;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatCircleRoundRectButton);
        // indices: 0 corner radius, 1 disabled, 2 normal, 3 pressed, 4 shadow color,
        // 5 shadow radius, 6 shadow dx, 7 shadow dy
        normalColor = a.getColor(2, -15753896);
        pressedColor = a.getColor(3, -15890869);
        disabledColor = a.getColor(1, -5592406);
        shadowColor = a.getColor(4, 1711276032);
        radius = a.getDimensionPixelSize(0, radius);
        shadowRadius = a.getDimensionPixelSize(5, shadowRadius);
        shadowDx = a.getDimensionPixelSize(6, shadowDx);
        shadowDy = a.getDimensionPixelSize(7, shadowDy);
        a.recycle();
        // Runs before any layout, while width, height and inset are still 0.
        updateBackground();
    }

    /**
     * Builds a new LayerDrawable on each call and insets the icon by radius minus half the icon
     * size, plus the shadow allowance. Example: radius 84, icon 72, shadowRadius 9, shadowDx 0 and
     * shadowDy 3 give padding 48, px 9 and py 12, so the insets are 57, 60, 57, 60.
     */
    private void updateBackground() {
        LayerDrawable layerDrawable = shadowEnabled
                ? new LayerDrawable(
                new Drawable[]{
                        new ShadowCircleDrawable(),
                        createStateDrawable(),
                        getIconDrawable()})
                : new LayerDrawable(
                new Drawable[]{
                        createStateDrawable(),
                        getIconDrawable()});
        int size = getIconDrawable() != null
                ? Math.max(getIconDrawable().getIntrinsicWidth(), getIconDrawable().getIntrinsicHeight())
                : -1;
        // A missing icon becomes a transparent ColorDrawable with intrinsic size -1, so it falls
        // back to iconSize.
        size = size > 0 ? size : iconSize;
        int padding = radius - size / 2;
        int px, py;
        px = shadowEnabled ? getShadowX() : 0;
        py = shadowEnabled ? getShadowY() : 0;
        int iconIndex = shadowEnabled ? 2 : 1;
        layerDrawable.setLayerInset(iconIndex, padding + px, padding + py, padding + px, padding + py);
        setBackgroundDrawable(layerDrawable);
    }

    /**
     * The first matching state wins. Disabled comes before pressed, so a disabled button never
     * shows the pressed colour, and the empty set matches anything, so normal must stay last.
     */
    private Drawable createStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled},
                createRoundDrawable(disabledColor));
        drawable.addState(new int[]{android.R.attr.state_pressed},
                createRoundDrawable(pressedColor));
        drawable.addState(new int[]{}, createRoundDrawable(normalColor));
        return drawable;
    }

    private Drawable getIconDrawable() {
        return iconDrawable != null
                ? iconDrawable
                : new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Horizontal room for the shadow is the blur radius plus the offset's size in either
     * direction, e.g. 9 + |0| = 9.
     */
    private int getShadowX() {
        return shadowRadius + Math.abs(shadowDx);
    }

    private int getShadowY() {
        return shadowRadius + Math.abs(shadowDy);
    }

    /**
     * Makes the shape a pill: inset always works out to shadowRadius + shadowDy, and radius to
     * half the inner height. Example: height 168, shadowRadius 9 and shadowDy 3 give radius 72 and
     * inset 12, so innerRect runs from 12 to 156 vertically.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outerRect = new RectF(0, 0, right - left, bottom - top);
        width = right - left;
        this.height = bottom - top;
        radius = this.height / 2 - shadowRadius - shadowDy;
        inset = height / 2 - radius;

        innerRect = new RectF(inset, inset, width - inset, height - inset);
        updateBackground();
    }

    /**
     * Resolves the colour through ThemeInflater and, like setNormalColorRes, waits for the next
     * rebuild.
     */
    public void setColorNormal(int id) {
        normalColor = ThemeInflater.getInstance(getContext()).getColor(id);
    }

    /**
     * Ignores the bounds LayerDrawable assigns and draws into the inset rectangle, so the coloured
     * shape lines up with innerRect.
     */
    private class InsetShapeDrawable extends ShapeDrawable {
        private InsetShapeDrawable(Shape shape) {
            super(shape);
        }

        @Override
        public void draw(Canvas canvas) {
            setBounds(inset, inset, width - inset, height - inset);
            super.draw(canvas);
        }
    }

    /**
     * Fills innerRect with a paint that carries a shadow layer, then clears the same shape, so
     * only the shadow spilling outside it remains.
     */
    private class ShadowCircleDrawable extends Drawable {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private ShadowCircleDrawable() {
            setup();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setup() {
            // shadow layers need software rendering
            FloatCircleRoundRectButton.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(normalColor);
            clearPaint.setXfermode(CLEAR_XFERMODE);
            // The shadow layer is left off in the layout editor preview.
            if (!isInEditMode()) {
                paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(innerRect, height / 2, height / 2, paint);
            // Must follow the fill: the fill paints the shape with its shadow, then this erases
            // the shape and keeps the shadow outside it.
            canvas.drawRoundRect(innerRect, height / 2, height / 2, clearPaint);
        }

        /**
         * Alpha and colour filters are ignored; the paint keeps its own colour.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}
