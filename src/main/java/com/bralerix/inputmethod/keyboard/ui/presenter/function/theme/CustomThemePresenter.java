package com.bralerix.inputmethod.keyboard.ui.presenter.function.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.util.ViewFinder;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util2.DrawableUtils;

/**
 * Custom theme entry: shows the current keyboard background on the entry's view. Binding happens
 * when the entry is shown, not when it is attached, and again on rebind.
 */
public class CustomThemePresenter {

    protected ViewFinder holder;
    /** True from bindEntry until recycle. */
    protected boolean bound;
    private EntryModel entryModel;

    public void attach(ViewGroup parent, EntryModel entryModel) {
        holder = new ViewFinder(parent);
        this.entryModel = entryModel;
    }

    /** Binds the given entry, or the one given to attach when null. */
    public void onShow(EntryModel entryModel) {
        bindEntry(entryModel != null ? entryModel : this.entryModel);
    }

    public void onHide() {
        recycle();
    }

    public void bindEntry(EntryModel entryModel) {
        this.entryModel = entryModel;
        bound = true;
        Bitmap bitmap = DrawableUtils.drawableToBitmap(ThemeManager.getInstance().getDrawableByName("keyboardBackground"));
        if (bitmap != null) {
            applyBitmap(bitmap);
        }
    }

    /** Binds the last entry again, so a changed background is shown; nothing when unbound. */
    protected void rebind() {
        if (bound) {
            bindEntry(entryModel);
        }
    }

    /** Drops the shown background. */
    public void recycle() {
        bound = false;
        holder.getView().setBackground(null);
    }

    protected void applyBitmap(Bitmap bitmap) {
        holder.getView().setBackground(new BitmapDrawable(holder.getView().getResources(), bitmap));
    }
}
