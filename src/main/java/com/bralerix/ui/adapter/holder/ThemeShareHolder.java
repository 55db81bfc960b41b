/*
 * Holds one row of a theme-share list: inflate creates the share item layout without attaching it
 * to parent, and the constructor exposes its preview image view for the adapter to fill.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;

public class ThemeShareHolder extends RecyclerView.ViewHolder {

    public AppCompatImageView previewImage;

    public ThemeShareHolder(View itemView) {
        super(itemView);
        previewImage = itemView.findViewById(R.id.iv);
    }

    public static ThemeShareHolder inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_theme_share, parent, false);
        return new ThemeShareHolder(root);
    }
}
