package com.bralerix.ui.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarino.appkit.R;
import com.bralerix.widget.ExpandableItemIndicator;

/**
 * Group row holder. container is looked up with an id from com.drarino.appkit.R, and the other two
 * views with ids from the app's own R class.
 */
public class ExpandableGroupHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    public FrameLayout container;
    public AppCompatTextView titleText;
    public ExpandableItemIndicator indicator;

    public ExpandableGroupHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        titleText = itemView.findViewById(com.mittit.coolkeyboard.emoji.R.id.text_title);
        indicator = itemView.findViewById(com.mittit.coolkeyboard.emoji.R.id.indicator);
    }
}
