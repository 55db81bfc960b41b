/*
 * Builds a menu entry showing an icon, a title and a red point from layout_menu_item, and can
 * pulse or nudge the icon. Setters store values and touch views only once createView has inflated
 * the layout, which then replays the stored title, icon and red-point flag. Clicks on the card
 * reach the ClickListener through the ItemListener made there. Each updateRedPoint call re-reads
 * the optional checker, starts the configured animation when the opportunity feature is on, then
 * tells the feature manager to update; stopAnimation cancels and drops the current animator.
 */
package com.bralerix.menu.view.item2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.opportunity.OpportunityFeatureManager;
import com.bralerix.pushmsg.PushMessageUtils;

/**
 * Menu entry like IconMenuItem that can also animate its icon while the opportunity feature is
 * enabled. The red point keeps the layout's own image.
 */
public class AnimatedMenuItem extends BaseMenuItem {
    /**
     * Set only by setIconRes or setIconDrawable once the view exists; startAnimation does nothing
     * while it is null.
     */
    protected ImageView iconView;
    /**
     * Null until createView; setRedPointVisible, and updateRedPoint with a checker, use it
     * unguarded, so both need createView to have run.
     */
    protected ImageView redPointView;
    protected Drawable iconDrawable;
    protected String title;
    protected int iconRes;
    protected ClickListener clickListener;
    protected ItemListener listener;
    protected VisibilityChecker checker;
    /**
     * Initial red-point state that createView applies; setPushMessage and setRedPointEnabled only
     * change this flag.
     */
    private boolean redPointEnabled = false;
    /**
     * Current animator, kept so that a running one is not restarted; cancelAnimation clears it.
     */
    protected ObjectAnimator animator;
    AnimationType animation = AnimationType.NONE;

    /**
     * NONE, the default, keeps updateRedPoint from animating.
     */
    public enum AnimationType {
        NONE,
        HEART_BEAT,
        TRANS_X,
        TRANS_Y
    }

    public interface ClickListener {
        void onItemClick(AnimatedMenuItem item);
    }

    public interface VisibilityChecker {
        boolean isVisible();
    }


    public void setRedPointEnabled(boolean enabled) {
        this.redPointEnabled = enabled;
    }

    /**
     * Stored even without a view so that createView can replay it; only resource icons get the
     * MULTIPLY theme tint.
     */
    public void setIconRes(int res) {
        this.iconRes = res;
        if (view == null) return;
        iconView = (ImageView) view.findViewById(R.id.image);
        iconView.setImageResource(iconRes);
        int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.TRANSPARENT);
        iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Drawable icons are shown untinted, unlike those set through setIconRes.
     */
    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        if (view == null) return;
        iconView = (ImageView) view.findViewById(R.id.image);
        iconView.setImageDrawable(iconDrawable);
    }

    public void setAnimation(AnimationType animation) {
        this.animation = animation;
    }

    public void setTitle(String title) {
        this.title = title;
        if (view == null) return;
        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.text);
        int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.TRANSPARENT);
        textView.setTextColor(color);
        textView.setText(title);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        super.createView(inflater);
        // Inflated without a parent. The setters below run after view is assigned because each one
        // returns early while it is null.
        view = inflater.inflate(R.layout.layout_menu_item, null);

        setTitle(title);
        // Same rule as IconMenuItem: ids above 0 win; otherwise the drawable is applied.
        if (iconRes > 0) {
            setIconRes(iconRes);
        } else {
            setIconDrawable(iconDrawable);
        }

        // Must be found before setRedPointVisible, which uses it without a check.
        redPointView = (ImageView) view.findViewById(R.id.menu_red_point);
        setRedPointVisible(redPointEnabled);

        // Reads clickListener at click time, so a listener set after createView is still used.
        listener = new ItemListener() {
            @Override
            public void onCardClick(MenuCard card) {
                if (clickListener != null) {
                    clickListener.onItemClick(AnimatedMenuItem.this);
                }
            }
        };

        return view;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRedPointChecker(VisibilityChecker checker) {
        this.checker = checker;
    }

    /**
     * Records the flag and applies it at once; because it needs redPointView, it cannot be used
     * before createView.
     */
    public void setRedPointVisible(boolean enabled) {
        this.redPointEnabled = enabled;
        if (enabled) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateRedPoint() {
        super.updateRedPoint();
        // Without a checker, the red point keeps its current visibility.
        if (checker != null) {
            redPointView.setVisibility(checker.isVisible() ? View.VISIBLE : View.GONE);
        }
        // Runs on every red-point update. Each update while the feature is on and no animation
        // is running builds a new animator, starts it and logs a show event.
        if (OpportunityFeatureManager.getInstance().isEnabled() && animation != AnimationType.NONE){
            startAnimation(iconView,animation);
        }
        // Called on every update, whether or not an animation was started.
        OpportunityFeatureManager.getInstance().update();
    }

    /**
     * A red-point state of 1 turns the point on and any other value turns it off. Only the flag
     * changes, so the view shows it at the next createView or setRedPointVisible.
     */
    public void setPushMessage(PushMessageUtils.PushMessage pushMessage) {
        this.redPointEnabled = PushMessageUtils.getRedPointState(pushMessage) == 1;
    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
        cancelAnimation();
    }

    /**
     * Builds a new animator for the type and starts it. HEART_BEAT scales from 1 to 1.2 and back
     * over 800 ms; repeatCount 3 gives four cycles, 3200 ms in all.
     */
    private void startAnimation(View view,AnimationType animation) {
        if (view == null) return;
        if (animator != null && animator.isRunning()) return;
        if (animation == AnimationType.HEART_BEAT){
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f);
            animator = ObjectAnimator.ofPropertyValuesHolder(iconView, pvhScaleX, pvhScaleY);
            animator.setRepeatCount(3);
            animator.setDuration(800);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    long duration = animation.getDuration();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
        }else if(animation == AnimationType.TRANS_X){
            // Seven keyframes spread evenly over 800 ms, about 133 ms apart, give two 25-pixel
            // nudges to the left; with three repeats, four passes take 3200 ms. These translations
            // keep ObjectAnimator's default accelerate-decelerate timing, while HEART_BEAT is
            // linear.
            float[] arrayOfFloat = {0f, 0f, -25f, 0f, -25f, 0f, 0f};

            animator = ObjectAnimator.ofFloat(view, "translationX", arrayOfFloat);
            animator.setRepeatCount(3);
            animator.setDuration(800);
        }else if(animation == AnimationType.TRANS_Y){
            // Same keyframes on the vertical axis, so the nudges go upward.
            float[] arrayOfFloat = {0f, 0f, -25f, 0f, -25f, 0f, 0f};
            animator = ObjectAnimator.ofFloat(view, "translationY", arrayOfFloat);
            animator.setRepeatCount(3);
            animator.setDuration(800);
        }

        // Reporting sits here so that it fires only when an animator actually starts.
        if (animator != null && !animator.isRunning()) {
            animator.start();
            TraceLogger.reportEvent(LatinIME.getInstance(), "keyboard_menu_theme", "theme_clothes_anim", "show", EventTracker.newExtra());
            AnalyticsManager.getInstance().logEventWithFlags("theme_clothes_anim", (Bundle) null, 2);
        }
    }

    /**
     * cancel() stops the animation at its current values; dropping the reference lets the next
     * startAnimation build a fresh animator.
     */
    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public ItemListener getListener() {
        return listener;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
