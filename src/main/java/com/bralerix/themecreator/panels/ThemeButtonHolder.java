/*
 * Keeps the views of one button tile in an expandable recycler list as public fields: the content
 * image, a circular loading bar with its backdrop, the lock layout and icon, and a new-tag marker.
 */
package com.bralerix.themecreator.panels;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.widget.RatioFrameLayout;

public class ThemeButtonHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    public RatioFrameLayout ratioLayout;
    public FrameLayout lockLayout;
    public ImageView contentImage;
    public CircularProgressBar progressBar;
    public View progressBackground;
    public View newTagView;
    public View lockIcon;

    public ThemeButtonHolder(View itemView, float ratio) {
        super(itemView);
        // The row's root view must be a RatioFrameLayout or this cast throws ClassCastException;
        // the ratio given to the constructor is applied to it below.
        ratioLayout = (RatioFrameLayout)itemView;
        contentImage = itemView.findViewById(R.id.iv_content);
        progressBar = itemView.findViewById(R.id.pb_Loading);
        progressBackground = itemView.findViewById(R.id.v_pb_background);
        ratioLayout.setRatio(ratio);
        lockLayout = itemView.findViewById(R.id.fl_lock);
        newTagView = itemView.findViewById(R.id.v_tag_new);
        lockIcon = itemView.findViewById(R.id.iv_lock);
    }
}
