/*
 * Holds the title, dot and underline views of one text-only indicator tab, inflated from its own
 * layout.
 */
package com.bralerix.widget.viewpagerindicator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;

public class TextIndicatorHolder extends IndicatorAdapter.IndicatorViewHolder {
    TextView title;
    ImageView dot;
    View line;

    public TextIndicatorHolder(View itemView) {
        super(itemView);
        // Here the title is the view with id indicator, which in the image holder is the icon, so
        // each holder needs its own layout.
        this.title = itemView.findViewById(R.id.indicator);
        this.dot = itemView.findViewById(R.id.indicator_rd);
        this.line = itemView.findViewById(R.id.indicator_line);
    }

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.keyboard_indicator_layout, parent, false);
    }

    public static TextIndicatorHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new TextIndicatorHolder(inflate(inflater, parent));
    }
}
