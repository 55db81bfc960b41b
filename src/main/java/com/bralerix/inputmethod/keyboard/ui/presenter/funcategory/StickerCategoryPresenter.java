/*
 * Renders one sticker category tab as an image loaded from a string source, with an optional line
 * under it. bindItem sizes an icon to 44 dp wide, asks Glide to load the model's string resource
 * data into it, and adds it through viewHelper. The divided flag must be set before binding for
 * the line to appear.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funcategory;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util2.DensityUtils;

public class StickerCategoryPresenter extends FunCategoryPresenter {
    private boolean divided = false;

    @Override
    protected void bindItem(FunCategoryModel model) {
        // One drawable serves as both the loading placeholder and the error image, so a failed
        // load keeps showing the loading picture.
        Drawable placeholder = ContextCompat.getDrawable(viewHelper.getContext(), R.drawable.sticker_loading);


        ImageView icon = new ImageView(viewHelper.getContext());
        // The icon has a fixed 44 dp width, full height and is centred. The 4 dp padding on each
        // side leaves 36 dp of width for the image.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dpToPx(viewHelper.getContext(), 44)
                , ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        int padding = DensityUtils.dpToPx(viewHelper.getContext(), 4);
        icon.setPadding(padding, padding, padding, padding);

        icon.setLayoutParams(params);
        // The resource data is cast to String, so a non-string value throws before Glide is
        // reached. Glide fills the icon asynchronously after this call returns.
        Glide.with(viewHelper.getContext())
                .load((String) model.getResData())
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .error(placeholder))
                .into(icon);
        viewHelper.addView(icon);

        if (divided) {
            View lineHorizontal = new View(viewHelper.getContext());
            // The line matches the icon's 44 dp width rather than the container's, so it sits
            // under the image, 2 dp tall at the bottom.
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DensityUtils.dpToPx(viewHelper.getContext(), 44)
                    , DensityUtils.dpToPx(viewHelper.getContext(), 2));
            params1.gravity = Gravity.BOTTOM;
            lineHorizontal.setLayoutParams(params1);
            lineHorizontal.setBackgroundColor(ThemeManager.getInstance().getResourceId("emojiBaseContainerColor"));
            viewHelper.addView(lineHorizontal);
        }
    }

    public void setDivided(boolean divided) {
        this.divided = divided;
    }

    @Override
    protected void onRefresh() {

    }
}
