/*
 * Dialog that offers to unlock a Background by watching a rewarded ad, built on
 * BaseAdDialogFragment. The Background travels in the arguments Bundle made by newInstance and is
 * read in onCreateDialog, which must run first so that the thumbnail, the ad payload and the
 * analytics calls have it. The unlock button starts the ad flow, and the ad callbacks log the
 * request, the load time, and the start and finish for the background's id.
 */
package com.bralerix.themecreator.unlock;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.nativead.BaseAdDialogFragment;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.themecreator.model.Background;
import com.bralerix.util2.ViewAnimUtils;

public class BackgroundUnlockDialog extends BaseAdDialogFragment<Background>
        implements View.OnClickListener {
    private View unlockButton;

    private long startTime;

    private Background background;

    /**
     * Returns only the arguments Bundle, holding the background under the "background" key that
     * loadArguments reads; it builds no dialog.
     */
    public static Bundle newInstance(Background background) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("background", background);
        return bundle;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            background = (Background) bundle.get("background");
            // Hands the background to the base class as its payload.
            setPayload(background);
        }
    }

    @Override
    public void onAdEvent(String message) {
        super.onAdEvent(message);
        if (background != null) {
            ThemeCreatorAnalytics.logAdStarting(AppContext.get(),
                    String.valueOf(background.id));
        }
    }

    @Override
    public void onAdError(String message) {
        // The load time is logged only if an ad had loaded; startTime comes from
        // requestRewardedAd.
        if (adLoaded) {
            ThemeCreatorAnalytics.logUnlockAdLoad(AppContext.get(),
                    System.currentTimeMillis() - startTime);
        }
        super.onAdError(message);
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (background != null) {
            ThemeCreatorAnalytics.logAdFinishing(AppContext.get(),
                    String.valueOf(background.id));
        }
    }

    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    @Override
    protected void requestRewardedAd() {
        // Stamped before super so that the measured load time covers the whole request.
        startTime = System.currentTimeMillis();
        super.requestRewardedAd();
        if (background != null) {
            ThemeCreatorAnalytics.logRequestAdLoad(AppContext.get());
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        super.onRewardedVideoAdFailedToLoad(errorCode);
        // A failed load is logged with a time of 0.
        ThemeCreatorAnalytics.logUnlockAdLoad(AppContext.get(), 0L);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_custom_theme_background_unlock_close_button:
                dismiss();
                break;
            case R.id.dialog_custom_theme_background_unlock_button:
                showOrLoadRewardedAd();
                ThemeCreatorAnalytics.logBackgroundUnlockClick(getContext());
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loadArguments();

        // Touching outside doesn't close the dialog, but the back key does, because it stays
        // cancelable.
        Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_custom_theme_background_unlock_by_ad);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.dialog_custom_theme_background_unlock_close_button).setOnClickListener(this);

        if (background != null) {
            ImageView iconView = (ImageView) dialog.findViewById(R.id.dialog_custom_theme_background_unlock_icon);
            Glide.with(iconView.getContext()).load(background.thumbnail).into(iconView);
        }

        unlockButton = dialog.findViewById(R.id.dialog_custom_theme_background_unlock_button);
        unlockButton.setOnClickListener(this);
        // The unlock button starts out disabled.
        setUnlockEnabled(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // unlockButton is set in onCreateDialog, which runs before onResume in the fragment
        // lifecycle.
        ViewAnimUtils.setAnimated(unlockButton, true);
    }
}
