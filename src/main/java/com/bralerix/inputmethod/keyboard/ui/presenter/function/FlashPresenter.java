/*
 * Presents the flash entry button and animates it as a flash pop opens and closes. bind builds two
 * extra image views, a glow and a colored icon, stacked over the themed button. It then listens
 * for FlashEvents on the EventBus until onRefresh unregisters it. A click posts ClickFlash and
 * asks FlashPopManager for the lighting GIF search; the ClickFlash event, handled here, records
 * lastClickTime, which the click listener uses to drop clicks under 500 ms apart. Show, Close,
 * Open and Dismiss events hide the button, play a 300 ms glow-and-icon animation, then restore the
 * button with either the flash icon or the close icon.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.analytics.Analytics;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashEvent;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashPop;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.view.common.ThemeButton;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.util2.DrawableUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlashPresenter extends FunctionEntryPresenter {

    private ThemeButton flashButton;
    private ImageView flashGlow;
    private ImageView flashIcon;
    private long lastClickTime;

    /**
     * Builds square params whose side equals the suggestion strip height, centered in the parent,
     * so the glow and icon overlay the button at the same size.
     */
    private RelativeLayout.LayoutParams createIconLayoutParams() {
        int resId = view.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resId, resId);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * Only the two white icons are tinted, using the theme's colorSuggested value or 0 when the
     * theme lacks it. Any other resource is set unchanged.
     */
    private void setIcon(int resId) {
        if (resId == R.drawable.fpopup_ic_flash_white
                || resId == R.drawable.newpop_ic_close_white) {
            int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", 0);
            Bitmap bitmap = DrawableUtils.createTintedBitmap(flashButton.getResources(), resId, color);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(flashButton.getResources(), bitmap);
            flashButton.setImageDrawable(bitmapDrawable);
        } else {
            flashButton.setImageResource(resId);
        }
    }

    @Override
    public void bind(EntryModel data) {
        // The button must be assigned before setIcon, which reads its resources.
        flashButton = (ThemeButton) viewHelper.select(R.id.entry_image_button).getView();
        setIcon(R.drawable.fpopup_ic_flash_white);

        flashIcon = new ImageView(view.getContext());
        flashIcon.setScaleType(ImageView.ScaleType.CENTER);
        flashIcon.setLayoutParams(createIconLayoutParams());
        flashIcon.setImageResource(R.drawable.newpopup_ic_flash_color);
        flashIcon.setVisibility(View.GONE);

        flashGlow = new ImageView(view.getContext());
        flashGlow.setScaleType(ImageView.ScaleType.CENTER);
        flashGlow.setLayoutParams(createIconLayoutParams());
        flashGlow.setImageResource(R.drawable.flash_btn_effect_bg);
        flashGlow.setVisibility(View.GONE);

        // The glow is added before the icon, so the icon draws on top of it.
        viewHelper.addView(flashGlow);
        viewHelper.addView(flashIcon);
        viewHelper.setOnClick(flashClickListener);
        // The entry is visible only when FlashPopManager reports ready, though the check below can
        // still force it visible.
        viewHelper.setVisibility(FlashPopManager.getInstance().isReady() ? View.VISIBLE : View.GONE);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If a flash pop is already open when the entry is rebound, the button starts in its close
        // state with no animation.
        if (KeyboardPopManager.getInstance().isPopShowing(FlashPop.class) &&
                KeyboardPopManager.getInstance().isFlashPopActive()) {
            setIcon(R.drawable.newpop_ic_close_white);
            viewHelper.setVisibility(View.VISIBLE);
            flashButton.setVisibility(View.VISIBLE);
            flashIcon.setVisibility(View.GONE);
            flashGlow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRefresh() {
        // After this, FlashEvents arriving before the next bind are not received.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks do nothing while a try activity or a try theme is active.
            if (IMEApplication.isInTryActivity
                    || ThemePackageManager.getInstance().isTryThemeActive()) {
                return;
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            // lastClickTime is set only by the ClickFlash handler, so the gap is measured from the
            // last click that passed these checks. For example, with a prior click at 0 ms, a
            // click at 300 ms is dropped and one at 600 ms passes.
            if (uptimeMillis - lastClickTime < 500) {
                return;
            } else {
                Analytics.getInstance().logEvent("click", "kb_tb_flash");
            }
            // This ClickFlash event is what records lastClickTime and keeps the entry visible.
            EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.ClickFlash));
            FlashPopManager.getInstance().showGifSearch("lighting");
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlashEvent event) {
        // animatorListenerAdapter is assigned only in the four animated cases, and every other
        // case returns before it is used.
        AnimatorListenerAdapter animatorListenerAdapter;
        AnimatorSet animatorSet = new AnimatorSet();
        switch (event.action) {
            // In Show, the glow grows from 1 to 3.46 times its size while fading out. The icon
            // overshoots to 1.5 and settles at 1.2, so it stays enlarged after the animation.
            case Show:
                viewHelper.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                flashIcon.setVisibility(View.VISIBLE);
                flashGlow.setVisibility(View.VISIBLE);
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(flashGlow, "scaleX", 1.0f, 3.46f),
                        ObjectAnimator.ofFloat(flashGlow, "scaleY", 1.0f, 3.46f),
                        ObjectAnimator.ofFloat(flashGlow, "alpha", 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleX", 1.0f, 1.5f, 1.33f, 1.16f, 1.2f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleY", 1.0f, 1.5f, 1.33f, 1.16f, 1.2f));
                animatorSet.setDuration(300);
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flashGlow.setVisibility(View.GONE);
                        // 50 ms after the end the icon is set visible again, while the button
                        // stays hidden.
                        viewHelper.getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flashIcon.setVisibility(View.VISIBLE);
                            }
                        }, 50);
                    }
                };
                break;
            // Close reverses Show: the glow shrinks from 3.46 back to 1 while fading in, and the
            // icon swells to 1.5 and returns to 1.0.
            case Close:
                viewHelper.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                flashIcon.setVisibility(View.VISIBLE);
                flashGlow.setVisibility(View.VISIBLE);
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(flashGlow, "scaleX", 3.46f, 1.0f),
                        ObjectAnimator.ofFloat(flashGlow, "scaleY", 3.46f, 1.0f),
                        ObjectAnimator.ofFloat(flashGlow, "alpha", 0f, 1.0f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleX", 1f, 1.16f, 1.33f, 1.5f, 1.0f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleY", 1f, 1.16f, 1.33f, 1.5f, 1.0f));
                animatorSet.setDuration(300);
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flashGlow.setVisibility(View.GONE);
                        // After a 50 ms pause, the button returns with the white flash icon and
                        // the colored icon is hidden.
                        viewHelper.getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setIcon(R.drawable.fpopup_ic_flash_white);
                                flashButton.setVisibility(View.VISIBLE);
                                flashIcon.setVisibility(View.GONE);
                            }
                        }, 50);
                    }
                };
                break;
            // Open refreshes the flash pop, then plays the Show glow while the icon goes to 1.5
            // and back down to 1.0. The icon starts at 1.2, the size Show leaves it at, when the
            // intent asks for GIF search with contents, and at 1.0 otherwise.
            case Open:
                viewHelper.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                flashIcon.setVisibility(View.VISIBLE);
                KeyboardPopManager.getInstance().updateFlashPop();
                flashGlow.setVisibility(View.VISIBLE);
                float scale = event.intent != null
                        && event.intent.getBooleanExtra("show_gif_search_with_contents", false) ? 1.2f : 1.0f;
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(flashGlow, "scaleX", 1.0f, 3.46f),
                        ObjectAnimator.ofFloat(flashGlow, "scaleY", 1.0f, 3.46f),
                        ObjectAnimator.ofFloat(flashGlow, "alpha", 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleX", scale, 1.5f, 1.33f, 1.16f, 1.0f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleY", scale, 1.5f, 1.33f, 1.16f, 1.0f));
                animatorSet.setDuration(300);
                // Here the end state applies at once, with no delay: the button shows the close
                // icon and both overlays are hidden.
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setIcon(R.drawable.newpop_ic_close_white);
                        flashButton.setVisibility(View.VISIBLE);
                        flashIcon.setVisibility(View.GONE);
                        flashGlow.setVisibility(View.GONE);
                    }
                };
                break;
            // Dismiss plays the Close glow with the icon starting at 1.2, and 50 ms after it ends
            // restores the flash icon on the button.
            case Dismiss:
                viewHelper.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                flashIcon.setVisibility(View.VISIBLE);
                flashGlow.setVisibility(View.VISIBLE);
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(flashGlow, "scaleX", 3.46f, 1.0f),
                        ObjectAnimator.ofFloat(flashGlow, "scaleY", 3.46f, 1.0f),
                        ObjectAnimator.ofFloat(flashGlow, "alpha", 0f, 1.0f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleX", 1.2f, 1.16f, 1.33f, 1.5f, 1.0f),
                        ObjectAnimator.ofFloat(flashIcon, "scaleY", 1.2f, 1.16f, 1.33f, 1.5f, 1.0f));
                animatorSet.setDuration(300);
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flashGlow.setVisibility(View.GONE);
                        viewHelper.getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flashButton.setVisibility(View.VISIBLE);
                                setIcon(R.drawable.fpopup_ic_flash_white);
                                flashIcon.setVisibility(View.GONE);
                            }
                        }, 50);
                    }
                };
                break;
            // The remaining cases only change visibility or record the click time, and they return
            // before any animation is built or started.
            case BtnVisible:
                viewHelper.setVisibility(View.VISIBLE);
                return;
            case BtnGone:
                viewHelper.setVisibility(View.GONE);
                return;
            case ClickFlash:
                viewHelper.setVisibility(View.VISIBLE);
                lastClickTime = SystemClock.uptimeMillis();
                return;
            default:
                return;
        }
        // The listener is attached just before start, so its end callback belongs to the animation
        // built above.
        animatorSet.addListener(animatorListenerAdapter);
        animatorSet.start();
    }
}
