/*
 * Holds the views of one indicator tab that can show either an icon or a title, with a dot and an
 * underline, all found by id in the inflated layout.
 */
package com.bralerix.widget.viewpagerindicator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.mittit.coolkeyboard.emoji.R;

public class ImageIndicatorHolder extends IndicatorAdapter.IndicatorViewHolder {
    ImageView dot;
    public TextView title;
    public AppCompatImageView icon;
    public View line;


    /**
     * findViewById returns null for an id the layout lacks, so each field depends on keeping these
     * ids in the image indicator layout.
     */
    public ImageIndicatorHolder(View itemView) {
        super(itemView);
        this.icon = itemView.findViewById(R.id.indicator);
        this.dot = itemView.findViewById(R.id.indicator_rd);
        this.title = itemView.findViewById(R.id.indicator_title);
        this.line = itemView.findViewById(R.id.indicator_line);
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout parameters and the
     * RecyclerView attaches the view itself.
     */
    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.keyboard_image_indicator_layout, parent, false);
    }

    public static ImageIndicatorHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ImageIndicatorHolder(inflate(inflater, parent));
    }
}
