/*
 * Holds the views of one background tile in an expandable recycler list. The item view must itself
 * be a RatioFrameLayout, since it is cast directly, and the ratio passed to the constructor is set
 * on it.
 */
package com.bralerix.themecreator.panels;

import android.view.View;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.widget.RatioFrameLayout;

public class ThemeBackgroundHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    public RatioFrameLayout ratioLayout;
    public ImageView contentImage;
    public ImageView iconImage;

    public ThemeBackgroundHolder(View itemView, float ratio) {
        super(itemView);
        ratioLayout = (RatioFrameLayout)itemView;
        contentImage = itemView.findViewById(R.id.iv_content);
        iconImage = itemView.findViewById(R.id.iv_icon);
        ratioLayout.setRatio(ratio);
    }
}
