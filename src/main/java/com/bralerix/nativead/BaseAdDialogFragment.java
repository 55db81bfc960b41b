/*
 * Full-screen dialog that puts an action behind a rewarded video ad. showOrLoadRewardedAd shows an
 * ad that is already loaded, or requests one and shows a progress dialog with a 5-second timeout.
 * The wait then ends through the load callback, the failure callback or the timeout. The timeout
 * arrives as a failure with code 999, sent through a handler that holds the fragment weakly. A
 * weakly held RewardCallback decides, using the stored payload, whether the dialog closes after a
 * reward or a failed load.
 */
package com.bralerix.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.util2.ViewAnimUtils;
import com.mittit.coolkeyboard.emoji.R;

import java.lang.ref.WeakReference;

/**
 * This class represents a DialogFragment with AdMob rewarded ad
 */
public abstract class BaseAdDialogFragment<T> extends androidx.fragment.app.DialogFragment implements
        View.OnClickListener, com.google.android.gms.ads.reward.RewardedVideoAdListener {

    public static final String TAG = "f";

    /**
     * What identifies the timeout message on the handler.
     */
    private static final int MSG_TIMEOUT = 100;

    public static void prepare(Activity activity, boolean isBackgroundMode) {

    }

    private MaterialDialog progressDialog;
    /**
     * Set by the first failure, real or timed out, after showOrLoadRewardedAd clears it, so a
     * later SDK failure in the same attempt is ignored.
     */
    private boolean failureHandled;
    private Handler handler;
    /**
     * True while the user waits for an ad; onRewardedVideoAdLoaded shows the ad only when it is
     * set.
     */
    protected boolean awaitingReward;
    /** Set once an ad has loaded. */
    protected boolean adLoaded;
    /**
     * The desired button state, kept so onResume can apply it once the dialog view exists.
     */
    private boolean unlockEnabled = true;

    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * Held weakly, so the caller must keep its own reference; once it is collected, reward and
     * failure callbacks skip it.
     */
    private WeakReference<RewardCallback<T>> listenerRef;
    /**
     * Handed back to the callback unchanged.
     */
    private T payload;

    protected void setPayload(T payload) {
        this.payload = payload;
    }

    /**
     * Called from onResume; does nothing until the dialog and its window exist.
     */
    private void fitDialogToWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        adLoaded = true;
        setUnlockEnabled(true);
        // When the user was waiting, the ad is shown and the progress dialog closed, which also
        // cancels the pending timeout.
        if (awaitingReward) {
            awaitingReward = false;
            showRewardedAd();
            dismissProgress();
            onAdError("");
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e(TAG, "onRewardedVideoAdFailedToLoad, errorCode = " + errorCode);
        if (failureHandled) {
            return;
        }
        failureHandled = true;
        dismissProgress();
        // Example: the timeout fires during a wait, the listener is asked with the payload, and
        // the dialog closes if it returns true. With no live listener this returns early and
        // awaitingReward stays true, so a later load still shows the ad.
        if (awaitingReward) {
            // load failure
            if (listenerRef == null) {
                return;
            }
            RewardCallback<T> listener = listenerRef.get();
            if (listener != null && awaitingReward) {
                boolean shouldHide = listener.shouldDismissOnFailure(payload);
                if (shouldHide) {
                    dismissAllowingStateLoss();
                }
            } else {
                return;
            }

        }
        // Reached after the listener was consulted, and on failures that happen outside a wait.
        awaitingReward = false;
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        if (listenerRef == null) {
            return;
        }
        RewardCallback<T> listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        // The listener decides per payload whether the dialog closes after the reward.
        boolean shouldHide = listener.shouldDismissOnReward(payload);
        if (shouldHide) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Empty hooks for subclasses; onAdEvent runs with an empty action when a video starts.
     */
    public void onAdEvent(String action) {
    }

    public void onAdError(String action) {

    }

    public void onLoadingChanged(boolean isVisible) {

    }

    /**
     * Enables or disables the dialog's unlock button. Before the dialog exists the state is kept and
     * applied in onResume; a disabled button is enabled once an ad has loaded.
     */
    protected void setUnlockEnabled(boolean enabled) {
        unlockEnabled = enabled;
        Dialog dialog = getDialog();
        if (dialog != null) {
            ViewAnimUtils.setButtonEnabled(dialog.findViewById(R.id.dialog_custom_theme_background_unlock_button), enabled);
        }
    }

    public void setListener(RewardCallback<T> listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        onAdEvent("");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing an ad requests the next one, so a later showOrLoadRewardedAd can show it at
        // once.
        requestRewardedAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    protected abstract String getAdUnitId();

    /**
     * Precondition: call after onCreate, which sets up the ad and the handler. Clearing
     * failureHandled lets this attempt's failure or timeout be handled.
     */
    protected void showOrLoadRewardedAd() {
        failureHandled = false;
        if (rewardedAd == null) {
            return;
        }
        if (rewardedAd.isLoaded()) {
            showRewardedAd();
        } else {
            awaitingReward = true;
            requestRewardedAd();
            // The progress dialog posts the 5-second timeout that ends the wait if no callback
            // arrives.
            showProgress();
        }
    }

    protected void requestRewardedAd() {
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.loadAd(getAdUnitId(), new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    protected void showRewardedAd() {
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            return;
        }
        rewardedAd.show();
    }

    /**
     * Any earlier dialog and timeout are cleared first so only one is pending. Without a context,
     * nothing is shown and no timeout is posted.
     */
    protected void showProgress() {
        dismissProgress();

        Context context = getContext();
        if (context == null) {
            return;
        }
        progressDialog = new MaterialDialog.Builder(context)
                .content("Waiting...")
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
        progressDialog.show();
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 5000);
    }

    /**
     * handler is created in onCreate, so this must not run earlier; removing the message keeps the
     * timeout from firing after the wait has ended.
     */
    protected void dismissProgress() {
        handler.removeMessages(MSG_TIMEOUT);
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the SDK's rewarded ad instance for this context and routes its callbacks to this
        // fragment.
        rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedAd.setRewardedVideoAdListener(this);
        handler = new RewardDialogHandler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        // Detaching the listener stops callbacks into a destroyed fragment.
        if (rewardedAd != null) {
            rewardedAd.setRewardedVideoAdListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        fitDialogToWindow();
        // Applies the state stored while no dialog existed.
        setUnlockEnabled(unlockEnabled);
        // A disabled unlock button waits for an ad, so one is requested.
        if (!unlockEnabled) {
            requestRewardedAd();
        }
    }

    @Override
    public void show(final androidx.fragment.app.FragmentManager manager, final String tag) {
        // super.show throws IllegalStateException once state is saved; in that case the fragment
        // is added with commitAllowingStateLoss.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Holds the fragment weakly so a pending timeout does not keep a closed fragment alive; if the
     * fragment was collected, the message is dropped.
     */
    private static class RewardDialogHandler extends Handler {
        WeakReference<BaseAdDialogFragment> fragmentRef;

        RewardDialogHandler(BaseAdDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseAdDialogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // 999 is the code this class reports for a timeout; the case falls into
                    // default, which only breaks.
                    fragment.onRewardedVideoAdFailedToLoad(999);
                default:
                    break;

            }
        }
    }

    /**
     * Asked with the payload after a reward and after a failed load during a wait; returning true
     * closes the dialog.
     */
    public interface RewardCallback<E> {
        boolean shouldDismissOnReward(E payload);

        boolean shouldDismissOnFailure(E payload);
    }
}
