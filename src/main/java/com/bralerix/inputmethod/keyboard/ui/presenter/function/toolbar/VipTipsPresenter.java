/*
 * Shows a small tip popup beside the VIP toolbar button, cycling through three texts across
 * successive shows. show cancels pending work and any open popup, then, unless ads should show,
 * posts showTipsTask after 500 ms. That task builds and anchors the popup, plays a 600 ms grow-in
 * and posts hideTipsTask for 3 s later, which shrinks the tip out and dismisses it. A single
 * Handler carries every delayed task, so hide cancels a pending show and a pending hide together.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.manager.AdManager;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

public class VipTipsPresenter {

    /**
     * Length in milliseconds of both the grow-in and the shrink-out animation.
     */
    private long duration = 600;
    private View anchor;
    /**
     * Replaced by each showTipsTask run; animateOut keeps its own reference so it dismisses the
     * window it animated.
     */
    private PopupWindow popup;
    private VipToolbarPresenter presenter;
    private Handler handler;

    public VipTipsPresenter(VipToolbarPresenter presenter){
        this.presenter = presenter;
        // Captured once at construction, so a later change to the presenter's entry button is not
        // seen; a null anchor turns show and hide into no-ops.
        anchor = this.presenter.getEntryButton();
        // The no-argument Handler binds to the constructing thread's Looper, so the presenter must
        // be created on a thread that has one, such as the UI thread.
        handler = new Handler();
    }


    private Runnable showTipsTask = new Runnable() {
        @Override
        public void run() {
            // A null window token means the anchor is not attached to a window, where showing a
            // popup would fail, so the tip is skipped.
            if (anchor == null || anchor.getWindowToken() == null)
                return;

            LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
            View view = inflater.inflate(R.layout.vip_toolbar_tips, null);
            TextView content = (TextView) view.findViewById(R.id.background);
            // cycles through the three tip texts
            switch (PrefUtils.getInt(anchor.getContext(), "TIP_MODE_COUNT", 1)) {
                case 1:
                    content.setText(content.getContext().getResources().getString(R.string.vip_toolbar_tips_1));
                    PrefUtils.putInt(anchor.getContext(), "TIP_MODE_COUNT", 2);
                    break;
                case 2:
                    content.setText(content.getContext().getResources().getString(R.string.vip_toolbar_tips_2));
                    PrefUtils.putInt(anchor.getContext(), "TIP_MODE_COUNT", 3);
                    break;
                case 3:
                    content.setText(content.getContext().getResources().getString(R.string.vip_toolbar_tips_3));
                    PrefUtils.putInt(anchor.getContext(), "TIP_MODE_COUNT", 1);
                    break;
            }

            // Tapping the tip does the same as tapping the entry button, opening the VIP screen.
            view.setOnClickListener(presenter.createClickListener());

            // Fixed 129×32 dp size, converted to pixels for the current density.
            popup = new PopupWindow(view,
                    DensityUtils.dpToPx(anchor.getContext(), 129.0f),
                    DensityUtils.dpToPx(anchor.getContext(), 32.0f));
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
            popup.setBackgroundDrawable(new ColorDrawable(0));

            try {
                // showAsDropDown places the popup below the anchor. The x offset of the anchor's
                // width moves it to the anchor's right side, and the y offset of minus its height
                // lifts it level with the anchor's top.
                popup.showAsDropDown(anchor, anchor.getWidth(), 0 - anchor.getHeight());
                animateIn(view);
                // The hide is scheduled only after a successful show; if showing throws, the error
                // is logged with sampling and no hide is queued.
                handler.postDelayed(hideTipsTask, 3000);
            } catch (Exception e) {
                LogUtil.logErrorSampled(e, 1);
            }
        }
    };

    private void animateIn(final View target) {
        // With a linear interpolator the four keyframes fall at 0, 200, 400 and 600 ms. The tip
        // reaches only 8% width in the first 400 ms, then grows to full width in the last 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 0.04f, 0.08f, 1.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator arg0) {
                super.onAnimationCancel(arg0);
                target.setScaleX(1.0f);
                target.setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                super.onAnimationEnd(arg0);
                target.setScaleX(1.0f);
                target.setTranslationX(0);
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                super.onAnimationStart(arg0);
                target.setScaleX(0.0f);
                target.setTranslationX(-target.getWidth());
            }

        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                // Scale pivots on the view centre by default, so shifting left by half the lost
                // width keeps the left edge fixed. Example: width 200 at value 0.5 gives visible
                // width 100, delta 50 and translationX -50.
                float scaleX = 0 + animatedValue * (1.0f - 0);
                float internalWidth = target.getWidth() * scaleX;
                float deltaWidth = (target.getWidth() - internalWidth) / 2.0f;
                target.setScaleX(scaleX);
                target.setTranslationX(-deltaWidth);
            }
        });

        animator.start();
    }

    private void animateOut(final View target) {
        // Captured so the end callback dismisses the popup that was animating, even if a later
        // show has replaced the field.
        final PopupWindow shownPopup = popup;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator arg0) {
                super.onAnimationCancel(arg0);
                target.setScaleX(1.0f);
                target.setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                super.onAnimationEnd(arg0);
                target.setScaleX(0.0f);
                target.setTranslationX(0);
                // Only a normal end dismisses; a cancelled shrink restores full scale and leaves
                // the popup showing.
                shownPopup.getContentView().clearAnimation();
                shownPopup.dismiss();
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                super.onAnimationStart(arg0);
                target.setScaleX(1.0f);
                target.setTranslationX(0);
            }

        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                // Mirror of the grow-in: scale runs from 1 down to 0 while the same offset keeps
                // the left edge in place.
                float scaleX = 0 + (1.0f - animatedValue) * (1.0f - 0);
                float internalWidth = target.getWidth() * scaleX;
                float deltaWidth = (target.getWidth() - internalWidth) / 2.0f;
                target.setScaleX(scaleX);
                target.setTranslationX(-deltaWidth);
            }
        });

        animator.start();
    }

    private Runnable hideTipsTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The popup may already be gone if hide ran first, so the shrink only starts while
                // it is still showing.
                if (popup != null && popup.isShowing()) {
                    animateOut(popup.getContentView());
                }
            } catch (Exception e) {
                LogUtil.logErrorSampled(e, 1);
            }
        }
    };

    public void show() {
        if (anchor == null)
            return;

        // Clearing first keeps repeated show calls from stacking popups or pending tasks.
        hide();

        // No tip while ads should show; the toolbar presenter also hides the button in that case.
        if(AdManager.getInstance().shouldShowAds()) return;

        handler.postDelayed(showTipsTask, 500);
    }

    public void hide() {
        if (anchor == null)
            return;
        // A null token removes every pending task on this handler, both showTipsTask and
        // hideTipsTask. A shrink animation that is already running is not stopped.
        handler.removeCallbacksAndMessages(null);

        try {
            if (popup != null && popup.isShowing()) {
                // Dismisses at once, without the shrink-out animation.
                popup.getContentView().clearAnimation();
                popup.dismiss();
            }
        } catch (Exception e){
            LogUtil.logErrorSampled(e, 1);
        }
    }
}
