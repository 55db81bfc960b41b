/*
 * Base full-screen dialog for rewarded video ads with a single dismissal callback. onCreate
 * obtains the SDK's rewarded ad instance and creates a handler whose timeout message reports
 * failure code 999. The first failure closes any progress dialog. When awaitingReward is set, it
 * also asks the weakly held DismissCallback, using the payload, whether to dismiss.
 */
package com.bralerix.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

/**
 * This class represents a BaseRewardDialog
 */
public abstract class BaseRewardDialog<T> extends androidx.fragment.app.DialogFragment implements
        View.OnClickListener, com.google.android.gms.ads.reward.RewardedVideoAdListener {

    public static final String TAG = "e";

    private static final int MSG_TIMEOUT = 100;

    public static void prepare(Activity activity, boolean isBackgroundMode) {

    }

    private MaterialDialog progressDialog;
    /**
     * Set by the first handled failure; nothing in this class resets it, so later failures only
     * log.
     */
    private boolean failureHandled;
    private Handler handler;
    /**
     * Protected so subclasses can mark a wait; this class reads it only on failure and clears it
     * afterwards.
     */
    protected boolean awaitingReward;

    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * Held weakly, so the caller must keep its own reference.
     */
    private WeakReference<DismissCallback<T>> listenerRef;
    private T payload;

    /**
     * Stretches the window to full width and height. Does nothing before the dialog or its window
     * exists.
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
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e(TAG, "onRewardedVideoAdFailedToLoad, errorCode = " + errorCode);
        if (failureHandled) {
            return;
        }
        failureHandled = true;
        dismissProgress();
        // During a wait with no live listener this returns early and leaves awaitingReward set.
        if (awaitingReward) {
            // load failure
            if (listenerRef == null) {
                return;
            }
            DismissCallback<T> listener = listenerRef.get();
            if (listener != null && awaitingReward) {
                boolean shouldHide = listener.shouldDismiss(payload);
                if (shouldHide) {
                    dismissAllowingStateLoss();
                }
            } else {
                return;
            }

        }
        awaitingReward = false;
    }

    /**
     * handler is created in onCreate, so this must not run before it.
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
        rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedAd.setRewardedVideoAdListener(this);
        handler = new BaseDialogHandler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        // rewardedAd is assigned in onCreate, so this relies on onCreate having run.
        rewardedAd.setRewardedVideoAdListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        fitDialogToWindow();
    }

    @Override
    public void show(final androidx.fragment.app.FragmentManager manager, final String tag) {
        // If state is already saved, the fragment is added with commitAllowingStateLoss instead.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Holds the fragment weakly so a queued timeout does not keep it alive.
     */
    private static class BaseDialogHandler extends Handler {
        WeakReference<BaseRewardDialog> fragmentRef;

        BaseDialogHandler(BaseRewardDialog fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseRewardDialog fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TIMEOUT:
                    fragment.onRewardedVideoAdFailedToLoad(999);
                default:
                    break;

            }
        }
    }

    /**
     * Asked with the payload after a failed load during a wait; returning true dismisses the
     * dialog.
     */
    public interface DismissCallback<E> {
        boolean shouldDismiss(E payload);
    }
}
