/*
 * Skeleton for keyboard pops: it inflates a content view lazily, attaches it to a parent container
 * on show and detaches it on dismiss, calling subclass hooks at fixed points. On show the order is
 * onBeforeCreate and onViewCreated (first show only), then setData, attach and optional animation,
 * then onShow; dismissal ends in onDismissed. The showing flag gates repeated shows, updateData
 * and dismiss, and dismiss can cancel a deferred show before it runs.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

public abstract class KeyboardPopBase implements KeyboardPop {

    protected View contentView;

    protected ViewGroup parentView;

    private boolean showing = false;

    private boolean cancelable = true;

    private boolean interactive = true;

    private Animation showAnimation;

    private Animation hideAnimation;

    /**
     * Serves as the delay for a deferred show and, on a dismiss without a hide animation, as the
     * time the view stays attached after onDismissed.
     */
    private int autoDismissDelay = 0;

    /**
     * A deferred showPop posted on parentView; it is cleared when it runs or when dismiss cancels
     * it.
     */
    private Runnable pendingShow;

    private void showPop(final PopData data) {
        if (parentView == null) {
            return;
        }
        KeyboardView keyboardView = KeyboardUiUtil.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.dismissPopups();
        }
        if (contentView == null) {
            // Inflation happens once per instance, so a reused instance keeps its views and only
            // gets fresh data.
            inflateView(parentView.getContext());
        }

        setData(data);

        // A view still held by an earlier parent must be removed first, because addView throws for
        // a view that already has a parent.
        if (contentView.getParent() instanceof ViewGroup) {
            ViewGroup p = (ViewGroup) contentView.getParent();
            p.removeView(contentView);
        }
        parentView.addView(contentView);

        if (showAnimation != null) {
            contentView.clearAnimation();
            contentView.startAnimation(showAnimation);
        }
        // showing is set before onShow, so the hook already sees isShowing() as true.
        showing = true;
        onShow(parentView, contentView, data);
    }

    /**
     * Assumes contentView and parentView are set; dismiss checks both before any path reaches
     * here.
     */
    private void hidePop() {
        contentView.clearAnimation();
        parentView.removeView(contentView);
        showing = false;
    }

    protected void setAutoDismissDelay(int delayMs) {
        autoDismissDelay = delayMs;
    }

    protected void onConfigChangedHook(Configuration newConfig) {

    }

    protected void onBeforeCreate(Context context) {

    }

    protected final void inflateView(Context context) {
        onBeforeCreate(context);
        // Passing parentView as root with attachToRoot false gives the view layout params of the
        // parent's type without attaching it; showPop attaches it later.
        contentView = LayoutInflater.from(context)
                .inflate(getLayoutResId(), parentView, false);
        onViewCreated(context);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        onConfigChangedHook(newConfig);
    }

    protected void onViewCreated(Context context) {

    }

    protected void onShow(ViewGroup parent, View contentView, PopData data) {

    }

    protected void onDataBound(PopData data) {

    }

    protected void onDismissed(Bundle resultData) {

    }

    /**
     * @return layout resource of the pop's content view.
     */
    protected abstract int getLayoutResId();

    @Override
    public final void show(ViewGroup parent, PopData data) {
        if (parent == null) {
            return;
        }
        parentView = parent;
        // A deferred show waits autoDismissDelay ms on parentView's message queue; even a delay of
        // 0 defers it to a later pass of the loop.
        if (shouldDelayShow()) {
            final PopData fData = data;
            pendingShow = new Runnable() {
                @Override
                public void run() {
                    pendingShow = null;
                    showPop(fData);
                }
            };
            parentView.postDelayed(pendingShow, autoDismissDelay);
            return;
        }
        // A second show while the pop is visible is ignored, so neither the data nor the view is
        // refreshed; updateData serves that case.
        if (showing) {
            return;
        }
        showPop(data);
    }


    /**
     * Unlike setData, which runs on each show, this reaches onDataBound only while the pop is
     * showing and its views exist.
     */
    public void updateData(PopData data) {
        if (!showing) {
            return;
        }

        if (contentView == null || parentView == null) {
            return;
        }

        onDataBound(data);
    }

    protected boolean shouldDelayShow() {
        return false;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }


    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public final boolean isShowing() {
        return showing;
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return interactive;
    }

    public final void dismissNow() {
        dismiss(null);
    }

    @Override
    public final void dismiss(final Bundle bundle) {
        // A pending deferred show is cancelled before the showing check, since a pop that is still
        // waiting to appear is not yet showing.
        if (pendingShow != null) {
            parentView.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        if (!showing) {
            return;
        }
        if (parentView == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        // There are three exit paths. With a hide animation, the view is removed after the
        // animation's duration and then onDismissed runs. With autoDismissDelay set, onDismissed
        // runs at once and the view stays for the delay, for example 300 ms. Otherwise both happen
        // immediately. In the two delayed paths, showing stays true until hidePop runs.
        if (hideAnimation != null) {
            contentView.clearAnimation();
            contentView.startAnimation(hideAnimation);
            long delayDuation = hideAnimation.getDuration();
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePop();
                    onDismissed(bundle);
                }
            }, delayDuation);
        } else if (autoDismissDelay > 0) {
            onDismissed(bundle);
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePop();
                }
            }, autoDismissDelay);
        } else {
            hidePop();
            onDismissed(bundle);
        }
    }
}
