package com.bralerix.inputmethod.keyboard.ui.view.fun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the fun panel: the top bar, the content container and the bottom bar are laid out in it
 * with relative rules, and the keyboard background is drawn behind them.
 */
public class FunContainerLayout extends RelativeLayout {

    public FunContainerLayout(Context context) {
        super(context);
    }

    public FunContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
