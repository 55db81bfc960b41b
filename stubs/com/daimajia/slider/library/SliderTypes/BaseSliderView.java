// Stand-in for AndroidImageSlider's BaseSliderView: one slide of a SliderLayout.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One slide. Subclasses build the slide's view in {@link #getView()} and load its image
 * themselves; {@link #bindEventAndShow} wires the click listener to that view.
 */
public abstract class BaseSliderView {
    private final Context context;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Builds the view shown for this slide. */
    public abstract View getView();

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    /** Makes a click on v report this slide. The image itself is loaded by the subclass. */
    protected void bindEventAndShow(final View v, ImageView targetImageView) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
