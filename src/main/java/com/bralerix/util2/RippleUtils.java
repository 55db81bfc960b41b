package com.bralerix.util2;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

public class RippleUtils {

    /**
     * A ripple in rippleColor over a background that shows pressedColor while pressed or selected
     * and normalColor otherwise. maskColor bounds the ripple; 0 leaves it unbounded.
     */
    public static Drawable createRippleDrawable(int normalColor, int pressedColor, int rippleColor, int maskColor) {
        StateListDrawable content = new StateListDrawable();
        content.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        content.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        content.addState(new int[0], new ColorDrawable(normalColor));
        Drawable mask = maskColor != 0 ? new ColorDrawable(maskColor) : null;
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }
}
