/*
 * Renders one fun-panel category tab as an icon, with an optional thin line under it. The owner
 * sets the selected and divided flags before the update runs, because bindItem reads them once
 * while it builds fresh views and adds them through viewHelper. Changing a flag afterwards has no
 * effect until the item is bound again.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funcategory;

import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util2.DensityUtils;

public class DividerCategoryPresenter extends FunCategoryPresenter {
    private boolean selected = false;
    private boolean divided = false;

    @Override
    protected void bindItem(FunCategoryModel model) {
        ImageView icon = new ImageView(viewHelper.getContext());
        // Tinting applies when either flag is set, while the image choice below depends on both
        // flags together.
        if (selected || divided) {
            //tint the icon with the bottom bar icon color
            icon.setColorFilter(FunViewFactory.getBottomIconNormalColor(), PorterDuff.Mode.MULTIPLY);
        }
        // Both flags together pick the pressed recent icon, and selected alone picks the light
        // recent icon. Otherwise the model's resource data is used, which must then hold an
        // Integer drawable id for the unboxing cast to succeed.
        icon.setImageResource((selected && divided) ? R.drawable.h_emoji_recent_raw_pressed
                : (selected ? R.drawable.h_emoji_recent_light_normal : (int) model.getResData()));

        viewHelper.addView(icon);
        if (divided) {
            View lineHorizontal = new View(viewHelper.getContext());
            // The line spans the full width, is 2 dp tall and sits at the bottom, and it is added
            // after the icon.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(viewHelper.getContext(), 2));
            params.gravity = Gravity.BOTTOM;
            lineHorizontal.setLayoutParams(params);
            lineHorizontal.setBackgroundColor(ThemeManager.getInstance().getResourceId("emojiBaseContainerColor"));
            viewHelper.addView(lineHorizontal);
        }
    }


    public void setDivided(boolean divided) {
        this.divided = divided;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void onRefresh() {
    }

}
