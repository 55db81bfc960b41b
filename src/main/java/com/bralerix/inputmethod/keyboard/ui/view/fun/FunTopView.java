/*
 * Shows a GIF strip above the emoji panel and keeps the keyboard container sized to it, driven by
 * a switch state persisted in preferences and by KeyboardEvents received on EventBus. The sub-view
 * is built once after inflation, and only if the sticker-ad flag is on. Attaching registers for
 * events and re-broadcasts the stored switch state, while detaching unregisters and resets the
 * container height. Toggle, show and hide events then set this view's visibility and height,
 * resize the container to match and send analytics.
 */
package com.bralerix.inputmethod.keyboard.ui.view.fun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.FunTopBaseSubView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.FunTopGifView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.util2.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunTopView extends FrameLayout {

    /**
     * Stays null when the sticker-ad flag is off at inflation, and onMessageEvent then ignores
     * every event.
     */
    private FunTopBaseSubView subView;

    public FunTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Either way the container starts hidden, so nothing shows until a show or toggle event
     * arrives.
     */
    private void initSubView() {
        if (!FeatureFlags.StickerAndGifFlags.isStickerAdEnabled()) {
            setVisibility(View.GONE);
            return;
        }
        subView = new FunTopGifView(getContext());
        subView.setFunTopView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The sub-view is added with zero height; the visible height is later applied to this
        // container from showAndGetHeight.
        params.height = 0;
        addView(subView, params);
        setVisibility(View.GONE);
    }

    /**
     * These report helpers send nothing when the flag is off; open and close also log a page
     * event, while shown only goes to analytics.
     */
    private void reportGifSwitchOpen() {
        if (!FeatureFlags.StickerAndGifFlags.isStickerAdEnabled()) {
            return;
        }
        TraceLogger.logPageEvent(AppContext.getAppContext(), "emoji_fun_top", "gif_switch_open", "click");
        AnalyticsManager.getInstance().logEventWithFlags("e_f_t_g_s_o_c", 2);

    }

    private void reportGifSwitchClose() {
        if (!FeatureFlags.StickerAndGifFlags.isStickerAdEnabled()) {
            return;
        }
        TraceLogger.logPageEvent(AppContext.getAppContext(), "emoji_fun_top", "gif_switch_close", "click");
        AnalyticsManager.getInstance().logEventWithFlags("e_f_t_g_s_c_c", 2);

    }

    private void reportGifSwitchShown() {
        if (!FeatureFlags.StickerAndGifFlags.isStickerAdEnabled()) {
            return;
        }
        AnalyticsManager.getInstance().logEventWithFlags("e_f_t_g_s", 2);
    }

    /**
     * Broadcasts FUN_UPDATE_TOP_SWITCH_ICON carrying the new state so the switch icon can follow;
     * this view also receives that event but drops it in its final else branch.
     */
    public void disableSwitch() {
        PrefUtils.setBoolean(getContext(), "key_fun_top_switch_state", false);
        KeyboardEvent event = new KeyboardEvent(KeyboardEvent.EventType.FUN_UPDATE_TOP_SWITCH_ICON);
        event.value = false;
        EventBus.getDefault().post(event);
    }

    public void enableSwitch() {
        PrefUtils.setBoolean(AppContext.getAppContext(), "key_fun_top_switch_state", true);

        KeyboardEvent event = new KeyboardEvent(KeyboardEvent.EventType.FUN_UPDATE_TOP_SWITCH_ICON);
        event.value = true;
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any height reserved earlier, so the keyboard container starts without the top
        // strip.
        KeyboardUiUtil.resizeKeyboardContainer(0);
        EventBus.getDefault().register(this);
        // Runs on a later pass of the message loop, after registration; re-posting the stored
        // state, which defaults to on, brings the switch icon in line with the preference on every
        // attach.
        post(new Runnable() {
            @Override
            public void run() {
                if (!FeatureFlags.StickerAndGifFlags.isStickerAdEnabled()) {
                    return;
                }
                if (PrefUtils.getBoolean(AppContext.getAppContext(), "key_fun_top_switch_state", true)) {
                    enableSwitch();
                } else {
                    disableSwitch();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters first, then closes the emoji combo popup and drops the reserved height back
        // to zero.
        EventBus.getDefault().unregister(this);
        KeyboardUiUtil.dismissModule(ModuleType.POPUP_EMOJI_COMBO);
        KeyboardUiUtil.resizeKeyboardContainer(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initSubView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (subView == null) {
            return;
        }
        // A toggle reads the stored state (default on) and writes its inverse before acting on the
        // old value: stored true hides the strip, sets height 0, reports close and returns before
        // the shown report; stored false shows the strip and falls through to it.
        if (event.type == KeyboardEvent.EventType.FUN_TOP_SWITCH_STATE_UPDATE) {
            boolean isShown = PrefUtils.getBoolean(AppContext.getAppContext(), "key_fun_top_switch_state", true);
            PrefUtils.setBoolean(AppContext.getAppContext(), "key_fun_top_switch_state", !isShown);
            if (isShown) {
                subView.hide();
                setVisibility(GONE);
                KeyboardUiUtil.resizeKeyboardContainer(0);
                disableSwitch();
                reportGifSwitchClose();
                return;
            } else {
                // The preference already reads on at this point, so with the flag off the view
                // stays hidden while the stored state says on.
                if (!FeatureFlags.StickerAndGifFlags.isStickerAdEnabled()) {
                    setVisibility(View.GONE);
                    return;
                }
                setVisibility(VISIBLE);
                // For example, if showAndGetHeight returns 180, this container's height becomes
                // 180 and the keyboard container is resized to 180 before content loads.
                int height = subView.showAndGetHeight();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = height;
                setLayoutParams(layoutParams);
                KeyboardUiUtil.resizeKeyboardContainer(height);
                enableSwitch();
                subView.load();
                reportGifSwitchOpen();
            }
        } else if (event.type == KeyboardEvent.EventType.FUN_EMOJI_VIEW_HIDE) {
            // Hiding the emoji view collapses the strip but leaves the stored switch state alone,
            // so a later FUN_EMOJI_VIEW_SHOW restores it.
            subView.hide();
            setVisibility(GONE);
            KeyboardUiUtil.resizeKeyboardContainer(0);
            return;
        } else if (event.type == KeyboardEvent.EventType.FUN_EMOJI_VIEW_SHOW) {
            if (!FeatureFlags.StickerAndGifFlags.isStickerAdEnabled()) {
                setVisibility(View.GONE);
                return;
            }
            // A switch the user turned off keeps the strip hidden on every show.
            if (!PrefUtils.getBoolean(AppContext.getAppContext(), "key_fun_top_switch_state", true)) {
                return;
            }
            setVisibility(VISIBLE);
            int height = subView.showAndGetHeight();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = height;
            setLayoutParams(layoutParams);
            KeyboardUiUtil.resizeKeyboardContainer(height);
            subView.load();
        } else {
            // Other event types, including this view's own icon updates, return without reporting.
            return;
        }
        // Reached only after the strip was shown, either from a toggle to on or from an emoji-view
        // show.
        reportGifSwitchShown();
    }

}
