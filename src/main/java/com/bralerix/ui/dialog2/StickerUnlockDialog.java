/*
 * Shows a dialog that offers to unlock a sticker group by watching a rewarded ad, built on a base
 * ad dialog fragment that runs the ad flow. The group arrives as a parcelable argument made by
 * newArguments and is read back in onCreateDialog, which also wires the views. onResume starts the
 * unlock button's attention animation and marks the dialog as showing in StickerAdManager, and
 * onDismiss clears that flag. Clicking unlock hands off to the inherited rewarded-ad call, whose
 * progress and error hooks are overridden here to swap the play icon for a spinner and to preload
 * another ad after a failure.
 */
package com.bralerix.ui.dialog2;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.Sticker2;
import com.bralerix.nativead.BaseAdDialogFragment;
import com.bralerix.ui.StickerAdManager;
import com.bralerix.util2.ViewAnimUtils;

public class StickerUnlockDialog extends BaseAdDialogFragment<Sticker2.StickerGroup> implements View.OnClickListener {

    private Sticker2.StickerGroup stickerGroup;
    private ObjectAnimator iconAnimator;

    private View playButton;
    private View progressView;
    private View unlockButton;

    /**
     * Builds the argument bundle the dialog expects; the key must match the one read in
     * loadArguments.
     */
    public static Bundle newArguments(Sticker2.StickerGroup group) {
        Bundle args = new Bundle();
        args.putParcelable("sticker_group", group);
        return args;
    }

    /**
     * Restores the group from the arguments and passes it to the base class as payload; with no
     * arguments both stay unset and onCreateDialog skips the icon.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            stickerGroup = (Sticker2.StickerGroup) arguments.get("sticker_group");
            setPayload(stickerGroup);
        }
    }

    /**
     * After the base handling, asks StickerAdManager to preload an ad with the manager's own unit
     * id, not the one returned by getAdUnitId here.
     */
    @Override
    public void onAdError(String error) {
        super.onAdError(error);
        String adUnitId = StickerAdManager.getInstance().getAdUnitId();
        StickerAdManager.getInstance().preloadAd(getContext(), adUnitId);
    }

    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * Assumes onCreateDialog has already assigned playButton and progressView, since neither is
     * null-checked here.
     */
    @Override
    protected void showProgress() {
        super.showProgress();
        // Spins the progress view around its own centre, one turn per 1000 ms at constant speed,
        // repeating until the animation is cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        playButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(rotateAnimation);
    }

    @Override
    protected void dismissProgress() {
        super.dismissProgress();
        // Stops the spinner only; visibility is left as is, and onResume swaps the play button
        // back in.
        if (progressView != null) {
            progressView.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_custom_theme_background_unlock_button) {
            TraceLogger.logEvent(getContext(), "sticker_store_ad_unlock_dialog", "click_unlock_and_add_button", "click");
            // Stops the bouncing animation and resets the translation so the button rests at its
            // layout position while the ad is requested.
            if (iconAnimator != null) {
                iconAnimator.cancel();
            }
            if (unlockButton != null) {
                unlockButton.setTranslationY(0);
            }
            showOrLoadRewardedAd();
        } else if (id == R.id.dialog_custom_theme_background_unlock_close_button) {
            // Dismisses even after state has been saved, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loadArguments();
        Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_sticker2_store_stickergroup_unlock_by_ad);
        // Back press closes the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.dialog_custom_theme_background_unlock_close_button).setOnClickListener(this);
        if (stickerGroup != null) {
            final ImageView icon = dialog.findViewById(R.id.dialog_custom_theme_background_unlock_icon);
            // The placeholder background stays visible until Glide reports the image ready.
            icon.setBackgroundResource(R.drawable.sticker2_store_ad_placeholder);
            // Prefers the large icon URL and falls back to the small one when the large is null or
            // empty.
            String iconUrl = TextUtils.isEmpty(stickerGroup.iconBig) ? stickerGroup.icon : stickerGroup.iconBig;
            if (icon.getContext() != null) {
                Glide.with(icon.getContext()).load(iconUrl).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (icon != null && getContext() != null) {
                            icon.setBackgroundColor(getContext().getResources().getColor(R.color.sticker_store_add_dialog_icon_bg));
                        }
                        // Returning false lets Glide still put the drawable into the ImageView
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false keeps Glide's default failure handling, and the
                        // placeholder background stays in place.
                        return false;
                    }
                }).into(icon);
            }
        }
        // These fields are assigned here, before onResume and showProgress use them.
        unlockButton  = dialog.findViewById(R.id.dialog_custom_theme_background_unlock_button);
        unlockButton.setOnClickListener(this);
        playButton = dialog.findViewById(R.id.play_btn);
        progressView = dialog.findViewById(R.id.play_progress);

        setUnlockEnabled(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
        // Clears the flag set in onResume so the manager no longer treats this dialog as showing.
        StickerAdManager.getInstance().setDialogShowing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any previous animator first so repeated resumes don't leave two animations
        // running on the unlock button.
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
        iconAnimator = ViewAnimUtils.startTranslateAnimation(unlockButton, true);
        // Restores the play/progress pair that showProgress may have switched, so a resumed dialog
        // shows the play icon rather than a spinner.
        playButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        progressView.clearAnimation();
        StickerAdManager.getInstance().setDialogShowing(true);
    }
}
