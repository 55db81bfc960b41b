/*
 * Adapts the custom theme entry presenter to a ThemeCreatorPanel. Each bitmap the base class
 * applies is also set as the panel's background image, and the bound entry's view is left without
 * a click action.
 */
package com.bralerix.themecreator.ui;

import android.graphics.Bitmap;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.theme.CustomThemePresenter;
import com.bralerix.themecreator.panels.ThemeCreatorPanel;

public class BackgroundEntryPresenter extends CustomThemePresenter {
    private ThemeCreatorPanel callback;

    public BackgroundEntryPresenter(ThemeCreatorPanel callback) {
        this.callback = callback;
    }

    @Override
    protected void applyBitmap(Bitmap bitmap) {
        super.applyBitmap(bitmap);
        callback.setBackgroundImage(bitmap);
    }

    @Override
    public void bindEntry(EntryModel entryModel) {
        bound = true;
        super.bindEntry(entryModel);
        // Runs after super.bindEntry so that it clears any click listener the base binding
        // installed.
        holder.getView().setOnClickListener(null);
    }

    public void refresh() {
        rebind();
    }

    @Override
    public void recycle() {
        super.recycle();
    }
}
