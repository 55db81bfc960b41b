/*
 * Wraps a single-theme row: inflate builds it from the single-theme item layout without attaching
 * it to parent, the constructor finds the SingleThemeView, and bindTheme hands each Theme to that
 * view.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.app.Theme;
import com.bralerix.widget.SingleThemeView;

public class ThemeHolder extends RecyclerView.ViewHolder {

    public SingleThemeView themeView;

    public ThemeHolder(View itemView) {
        super(itemView);
        themeView = itemView.findViewById(R.id.item);
    }

    public static ThemeHolder inflate(LayoutInflater inflater, ViewGroup parent, int type) {
        return new ThemeHolder(inflater.inflate(R.layout.item_theme_single, parent, false));
    }

    public void bindTheme(Theme theme) {
        themeView.setTheme(theme);
    }
}
