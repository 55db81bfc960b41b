/*
 * Plays a staged festive animation over the keyboard and opens NavigationActivity with the
 * "keyboard_christmas" argument when the santa or gift image is tapped. createView inflates the
 * layout, keeps the animated views in two lists and creates SantaHandler. onShow positions the
 * views from the keyboard height, then posts timed messages that the handler turns into scale-in,
 * slide-in and looping idle animations. onHide stops the idle loop, and onDestroy drops pending
 * messages, clears view animations and leaves the handler and both lists null.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.util2.DensityUtils;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SantaClausPopup extends Module {
    private View santaLayout;
    private View santaImage;
    private View giftImage;
    private View snowImage;
    private View glovesImage;
    private View santaView;
    /**
     * Values in milliseconds: 500, 300 and 1000 match the scale-in, slide-in and idle-cycle
     * lengths, and 700 and 1500 match the glove and idle-loop delays in scheduleAnimations.
     */
    private final int scaleDurationMs = 500;
    private final int slideDurationMs = 300;
    private final int swayDurationMs = 1000;
    private final int gloveDelayMs = 700;
    private final int swayDelayMs = 1500;
    private SantaHandler animationHandler;
    /**
     * The running idle loop, kept so it can be cancelled; null when none runs.
     */
    private AnimatorSet idleAnimatorSet;
    /**
     * The santa and gift images, scaled in by message 98; set to null in releaseResources.
     */
    private List<View> animatedViews = new ArrayList<>();
    /**
     * The five tree images, scaled in by message 97; also set to null on release.
     */
    private List<View> treeViews = new ArrayList<>();

    public SantaClausPopup() {
    }

    /**
     * Scales X through 0, 1.1, 0.95 and 1 over 500 ms and makes the view visible when the
     * animation starts; the update listener applies the same factor to the height, so the view
     * grows from nothing, overshoots slightly and settles at its measured size. Example: a 200 px
     * measured height passes 0, 220 and 190 and ends at 200 px.
     */
    private void animateScaleIn(View targetView) {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(targetView, View.SCALE_X, 0.0f, 1.1f, 0.95f, 1.0f);
        animator.setDuration(500L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // A one-element array lets the start listener hand the measured height to the update
        // listener, since anonymous classes can only read effectively final locals.
        final int[] heightHolder = new int[1];
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setVisibility(View.VISIBLE);
                heightHolder[0] = targetView.getMeasuredHeight();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Grows the view's height along with its horizontal scale.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                if (targetView != null) {
                    ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                    layoutParams.height = (int) (((float) heightHolder[0]) * animatedValue);
                    targetView.setLayoutParams(layoutParams);
                }
            }
        });
        animator.start();
    }

    /**
     * Moves the view from translationY back to its laid-out position over 300 ms while
     * decelerating, so a negative value makes it drop in from above; it becomes visible when the
     * animation starts, and a null view is skipped.
     */
    private void slideIn(View targetView, int translationY) {
        if (targetView != null) {
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, translationY, 0.0f);
            animator.setDuration(300L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    targetView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    private static void trackSantaClick() {
        TraceLogger.logEvent(AppContext.getContext(), "santa", "click", "click");
        AnalyticsManager.getInstance().logEventWithFlags("santa_click", 2);
    }

    /**
     * The casts require RelativeLayout.LayoutParams on both views. The root is centred at the
     * bottom of its parent, and the frame is centred with a bottom margin of the keyboard height
     * minus the suggestion strip height. The frame's height is 20% of the one-hand bar height less
     * 7 dp, so a 500 px bar gives 100 px less 7 dp.
     */
    private void layoutSantaViews() {
        RelativeLayout.LayoutParams santaViewLayoutParams =
                (RelativeLayout.LayoutParams) santaView.getLayoutParams();
        santaViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        santaViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        santaView.setLayoutParams(santaViewLayoutParams);

        RelativeLayout.LayoutParams santaLayoutLayoutParams =
                (RelativeLayout.LayoutParams) santaLayout.getLayoutParams();
        santaLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        santaLayoutLayoutParams.bottomMargin =
                KeyboardUiUtil.getKeyboardHeight() - santaLayout.getResources()
                        .getDimensionPixelSize(R.dimen.suggestions_strip_height);
        santaLayoutLayoutParams.height =
                (KeyboardUiUtil.getOneHandBarHeight() * 20 / 100) - DensityUtils.dpToPx(
                        santaLayout.getContext(), 7.0f);
        santaLayout.setLayoutParams(santaLayoutLayoutParams);
    }

    /**
     * Trees (97) and snow (99) start at once, santa and gift (98) at 500 ms as the trees' 500 ms
     * scale-in ends, gloves (100) at 700 ms and the idle loop (101) at 1500 ms.
     */
    private void scheduleAnimations() {
        animationHandler.sendEmptyMessage(97);
        animationHandler.sendEmptyMessage(99);
        animationHandler.sendEmptyMessageDelayed(98, 500L);
        animationHandler.sendEmptyMessageDelayed(100, 700L);
        animationHandler.sendEmptyMessageDelayed(101, 1500L);
    }

    /**
     * Four 1000 ms animators repeat without end, pulsing the gift to 1.2 times its size and
     * nudging it right by 1/16 of its width and up by 1/8 of its height before it returns each
     * cycle. Example: a 160 x 160 px gift moves up to 10 px right and 20 px up.
     */
    private void startIdleAnimation() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(giftImage, View.SCALE_X, 1.0f, 1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(giftImage, View.SCALE_Y, 1.0f, 1.2f, 1.0f);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(giftImage, View.TRANSLATION_X, 0.0f,
                giftImage.getMeasuredWidth() / 16.0f, 0.0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(giftImage, View.TRANSLATION_Y, 0.0f,
                -(giftImage.getMeasuredHeight() / 8.0f), 0.0f);
        scaleX.setDuration(1000L);
        scaleY.setDuration(1000L);
        translationX.setDuration(1000L);
        translationY.setDuration(1000L);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        translationX.setRepeatCount(ValueAnimator.INFINITE);
        translationY.setRepeatCount(ValueAnimator.INFINITE);
        // Any earlier loop is cancelled before the new set is stored, so idleAnimatorSet holds at
        // most one running loop.
        cancelIdleAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(new Animator[]{scaleX, scaleY, translationX, translationY});
        animatorSet.start();
        this.idleAnimatorSet = animatorSet;
    }

    private void cancelIdleAnimation() {
        if (this.idleAnimatorSet != null) {
            this.idleAnimatorSet.cancel();
            this.idleAnimatorSet = null;
        }
    }

    @Override
    public View createView(ViewGroup viewGroup) {
        this.santaView = View.inflate(viewGroup.getContext(), R.layout.layout_popup_santa_claus, null);
        // The handler keeps only a weak reference to this context and ignores messages once the
        // context is gone.
        this.animationHandler = new SantaHandler(viewGroup.getContext());
        this.santaLayout = this.santaView.findViewById(R.id.fl_santa_claus);
        this.santaImage = this.santaView.findViewById(R.id.iv_santa_claus);
        this.giftImage = this.santaView.findViewById(R.id.iv_santa_claus_gift);
        this.snowImage = this.santaView.findViewById(R.id.iv_santa_claus_snow);
        this.glovesImage = this.santaView.findViewById(R.id.iv_santa_claus_gloves);
        this.animatedViews.add(this.santaImage);
        this.animatedViews.add(this.giftImage);
        // Shared by the santa and gift images: it hides the keyboard window, dismisses the board
        // menu and starts NavigationActivity in a fresh task with NEW_TASK and CLEAR_TASK before
        // logging the tap.
        View.OnClickListener openChristmasListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatinIME.getInstance().hideWindow();
                KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
                Intent createIntent = NavigationActivity.createIntent(view.getContext(), "keyboard_christmas");
                createIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                createIntent.setClass(view.getContext(), NavigationActivity.class);
                view.getContext().startActivity(createIntent);
                SantaClausPopup.trackSantaClick();
            }
        };
        this.santaImage.setOnClickListener(openChristmasListener);
        this.giftImage.setOnClickListener(openChristmasListener);
        this.treeViews.add(this.santaView.findViewById(R.id.iv_santa_claus_left_tree1));
        this.treeViews.add(this.santaView.findViewById(R.id.iv_santa_claus_left_tree2));
        this.treeViews.add(this.santaView.findViewById(R.id.iv_santa_claus_right_tree1));
        this.treeViews.add(this.santaView.findViewById(R.id.iv_santa_claus_right_tree2));
        this.treeViews.add(this.santaView.findViewById(R.id.iv_santa_claus_right_tree3));
        return this.santaView;
    }

    @Override
    public boolean isShown() {
        return this.santaView != null && this.santaView.isShown();
    }

    @Override
    public void onShow() {
        // Positions the views first, then queues the intro messages.
        layoutSantaViews();
        scheduleAnimations();
    }

    @Override
    public void onHide() {
        // Only the idle loop is stopped here; messages already queued on the handler stay queued.
        cancelIdleAnimation();
        super.onHide();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Each step checks for null first, so a second call finds nothing left to release.
     */
    private void releaseResources() {
        cancelIdleAnimation();
        if (this.animationHandler != null) {
            // A null token removes every queued message, so no intro step fires after this.
            this.animationHandler.removeCallbacksAndMessages(null);
            this.animationHandler = null;
        }
        if (this.treeViews != null) {
            for (View view : this.treeViews) {
                view.clearAnimation();
            }
            this.treeViews.clear();
            this.treeViews = null;
        }
        if (this.animatedViews != null) {
            for (View view : this.animatedViews) {
                view.clearAnimation();
            }
            this.animatedViews.clear();
            this.animatedViews = null;
        }
        if (this.giftImage != null) {
            Animation animation = this.giftImage.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            this.giftImage.clearAnimation();
        }
        if (this.glovesImage != null) {
            Animation animation2 = this.glovesImage.getAnimation();
            if (animation2 != null) {
                animation2.cancel();
            }
            this.glovesImage.clearAnimation();
        }
    }

    // Runs the staged intro: trees (97), santa and gift (98), snow (99), gloves (100), then the idle loop (101).
    private class SantaHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the context alive.
         */
        private WeakReference<Context> contextRef;

        SantaHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the context has been collected.
            if (this.contextRef != null && this.contextRef.get() != null) {
                if (msg.what == 97) {
                    // The lists are null after releaseResources, so these checks skip any message
                    // handled afterwards.
                    if (SantaClausPopup.this.treeViews != null && SantaClausPopup.this.treeViews.size() != 0) {
                        for (View view : SantaClausPopup.this.treeViews) {
                            SantaClausPopup.this
                                    .animateScaleIn(view);
                        }
                    }
                } else if (msg.what == 98) {
                    if (SantaClausPopup.this.animatedViews != null && SantaClausPopup.this.animatedViews.size() != 0) {
                        for (View view : SantaClausPopup.this.animatedViews) {
                            SantaClausPopup.this
                                    .animateScaleIn(view);
                        }
                    }
                } else if (msg.what == 99) {
                    // Snow starts one full measured height above its place; gloves start half
                    // their height above. Example: a 120 px glove image slides from -60 px to 0.
                    SantaClausPopup.this
                            .slideIn(SantaClausPopup.this.snowImage, -SantaClausPopup.this
                                    .snowImage.getMeasuredHeight());
                } else if (msg.what == 100) {
                    SantaClausPopup.this
                            .slideIn(SantaClausPopup.this.glovesImage,
                                    -SantaClausPopup.this.glovesImage.getMeasuredHeight() / 2);
                } else if (msg.what == 101) {
                    SantaClausPopup.this
                            .startIdleAnimation();
                }
            }
        }
    }
}
