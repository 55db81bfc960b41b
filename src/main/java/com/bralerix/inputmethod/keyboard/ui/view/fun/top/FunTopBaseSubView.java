package com.bralerix.inputmethod.keyboard.ui.view.fun.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralerix.inputmethod.keyboard.ui.view.fun.FunTopView;

/**
 * Content strip shown in the fun panel's top bar. setup builds the strip's views and runs once,
 * from the constructor.
 */
public abstract class FunTopBaseSubView extends FrameLayout {

    /** The top bar hosting this strip, once set. */
    protected FunTopView funTopView;

    public FunTopBaseSubView(Context context) {
        super(context);
        setup();
    }

    public FunTopBaseSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public FunTopBaseSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setFunTopView(FunTopView funTopView) {
        this.funTopView = funTopView;
    }

    /**
     * Builds the strip's views.
     */
    public abstract void setup();

    /**
     * Loads (or reloads) the strip's content.
     */
    public abstract void load();

    /**
     * Makes the strip visible and returns the height it takes.
     */
    public abstract int showAndGetHeight();

    public abstract void hide();
}
