/*
 * Holds the title text view of a group header row in an expandable recycler list, looked up once
 * when the holder is created.
 */
package com.bralerix.themecreator.panels;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.mittit.coolkeyboard.emoji.R;

public class GroupTitleHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    public AppCompatTextView titleView;

    public GroupTitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_group_title);
    }
}
