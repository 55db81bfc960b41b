/*
 * Renders one text category tab with either a line under it or a red update dot. bindItem writes a
 * bold, centred label. When update tracking is on, it compares the model's update time with a time
 * stored per key in preferences. A divided tab records the newer time, and a tab that is not
 * divided gets the dot while the model time is newer. The divided flag must be set before binding.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funcategory;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.PrefUtils;

public class TextCategoryPresenter extends FunCategoryPresenter {
    private boolean hasUpdateDot;
    private boolean divided = false;

    /**
     * hasUpdateDot is fixed at construction, and the no-argument constructor turns tracking off.
     */
    public TextCategoryPresenter(boolean hasUpdateDot) {
        this.hasUpdateDot = hasUpdateDot;
    }

    public TextCategoryPresenter() {
        this(false);
    }

    @Override
    protected void bindItem(FunCategoryModel model) {
        // Adds 12 dp of padding at the start and end and keeps the view's existing top and bottom
        // padding.
        int padding = DensityUtils.dpToPx(viewHelper.getContext(), 12);

        TextView textView = new TextView(viewHelper.getContext());
        textView.setText((String) model.getResData());
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPaddingRelative(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());

        // A model color wins, and otherwise the theme value for the base container is used. The
        // line below makes the same choice, so label and line match.
        textView.setTextColor(model.getTextColor() != null ? model.getTextColor().intValue() : ThemeManager.getInstance().getResourceId("emojiBaseContainerColor"));
        textView.setGravity(Gravity.CENTER);
        viewHelper.addView(textView);

        // Stays 0 without tracking, and it is only compared when tracking is on.
        long lastUpdateTime = 0;
        if (hasUpdateDot) {
            // The time is stored under a per-category key, and a missing entry reads as 0, so any
            // positive model update time counts as new.
            lastUpdateTime = PrefUtils.getLong(viewHelper.getContext(), "pref_key_wc_tag_update_time_" + model.getKey(), 0);
        }
        if (divided) {
            View lineHorizontal = new View(viewHelper.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , DensityUtils.dpToPx(viewHelper.getContext(), 2));
            params.gravity = Gravity.BOTTOM;
            lineHorizontal.setLayoutParams(params);
            lineHorizontal.setBackgroundColor(model.getTextColor() != null ? model.getTextColor().intValue() : ThemeManager.getInstance().getResourceId("emojiBaseContainerColor"));
            viewHelper.addView(lineHorizontal);

            // The tab is marked seen when it is shown divided. For example, stored 100 and model
            // 200 writes 200, so the next bind without the divider finds 200 < 200 false and shows
            // no dot.
            if (hasUpdateDot && lastUpdateTime < model.getUpdateTime()) {
                PrefUtils.putLong(viewHelper.getContext(), "pref_key_wc_tag_update_time_" + model.getKey(), model.getUpdateTime());
            }
        } else if (hasUpdateDot && lastUpdateTime < model.getUpdateTime()) {
            // The dot shows only while the stored time is older, placed at the top end with a 5 dp
            // right margin and a 7 dp top margin.
            ImageView red = new ImageView(viewHelper.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.END;
            params.rightMargin = DensityUtils.dpToPx(viewHelper.getContext(), 5);
            params.topMargin = DensityUtils.dpToPx(viewHelper.getContext(), 7);
            red.setLayoutParams(params);
            red.setImageResource(R.drawable.red_dot);
            viewHelper.addView(red);
        }
    }

    public void setDivided(boolean divided) {
        this.divided = divided;
    }

    @Override
    protected void onRefresh() {

    }

}
