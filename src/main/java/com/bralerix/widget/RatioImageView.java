package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height is its width divided by a ratio (width / height), 0 for none. An image
 * load callback is told the view's size once it is measured, so the image can be loaded at that
 * size.
 */
public class RatioImageView extends AppCompatImageView {

    public interface ImageLoadCallback {
        /** The view has its size; load the image now. */
        default void onSizeReady(RatioImageView view, int width, int height) {
            onLoad(view, width, height);
        }

        /** Same as onSizeReady, for callbacks that override this name. */
        default void onLoad(RatioImageView view, int width, int height) {
        }
    }

    private float ratio;
    private ImageLoadCallback imageLoadCallback;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** Sets the callback, null to clear it; a view already measured calls it at once. */
    public void setImageLoadCallback(ImageLoadCallback callback) {
        this.imageLoadCallback = callback;
        if (callback != null && getWidth() > 0 && getHeight() > 0) {
            callback.onSizeReady(this, getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width / ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (imageLoadCallback != null && w > 0 && h > 0) {
            imageLoadCallback.onSizeReady(this, w, h);
        }
    }
}
