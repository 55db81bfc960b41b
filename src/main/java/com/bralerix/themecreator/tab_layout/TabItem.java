/*
 * A View that reads the text, icon and custom layout id given in XML through the Material TabItem
 * styleable and keeps them in final fields for later use.
 */
package com.bralerix.themecreator.tab_layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.TintTypedArray;

class TabItem extends View {
    final CharSequence text;
    final Drawable icon;
    final int customLayoutId;

    /**
     * The constructor for {@link TabItem}.
     */
    @SuppressLint("RestrictedApi")
    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs,
                com.google.android.material.R.styleable.TabItem);
        // Indexes 0, 1 and 2 are positions within the Material TabItem styleable array, and
        // customLayoutId falls back to 0 when no layout is given.
        text = attributes.getText(2);
        icon = attributes.getDrawable(0);
        customLayoutId = attributes.getResourceId(1, 0);
        // Recycled only after all three reads, because the array must not be touched afterwards.
        attributes.recycle();
    }
}
