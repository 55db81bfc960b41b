/*
 * Wraps a LocalThemeView as an expandable-list row. bindTheme pushes a theme and its selection
 * state into the view and installs a click handler that reports the view and theme to the current
 * OnThemeClickListener. startPreview and stopPreview forward to the view.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;

import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.widget.LocalThemeView;

public class LocalThemeHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    public LocalThemeView themeView;

    protected OnThemeClickListener listener;

    public LocalThemeHolder(View itemView) {
        super(itemView);
        // The row's item view must itself be a LocalThemeView, or this cast throws.
        themeView = (LocalThemeView) itemView;
    }

    public void bindTheme(final BaseKeyboardTheme theme, boolean selected) {
        // A null theme leaves the view with its previous content and click handler.
        if (theme == null) {
            return;
        }
        themeView.bindTheme(theme, selected);
        themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setListener works whether it is
                // called before or after bindTheme.
                if (listener != null) {
                    listener.onThemeClick(themeView, theme);
                }
            }
        });
    }

    public void setListener(OnThemeClickListener l) {
        listener = l;
    }

    public void startPreview() {
        themeView.startPreview();
    }

    public void stopPreview() {
        themeView.stopPreview();
    }

    public interface OnThemeClickListener {
        void onThemeClick(LocalThemeView view, BaseKeyboardTheme theme);
    }
}
