/*
 * Drives the VIP entry button in the keyboard toolbar. bind registers for keyboard events and
 * hides the button. After 100 ms it reveals the button with a 500 ms slide-up and asks the tips
 * presenter to show its popup. Taps on the bar view and on the tip both go through ClickListener
 * to openVip and log a trace and an analytics event. Bus events hide the tips when the window
 * hides or another panel or search opens, and hide the button when ads should show. onRefresh
 * unregisters and hides the tips.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function.toolbar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.FunctionEntryPresenter;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.vip.TrialManager;
import com.bralerix.vip.Vip2Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipToolbarPresenter extends FunctionEntryPresenter {

    private ImageView entryButton;
    private VipTipsPresenter tips;

    @Override
    public void bind(EntryModel model) {
        EventBus.getDefault().register(this);
        entryButton = viewHelper.select(R.id.entry_image_button).asImageView();
        viewHelper.getView().setOnClickListener(new ClickListener());
        // INVISIBLE rather than GONE keeps the button laid out, so getHeight in the delayed task
        // gives the slide distance.
        entryButton.setVisibility(View.INVISIBLE);
        // Must follow the entryButton assignment, because the tips constructor captures
        // getEntryButton as its anchor.
        tips = new VipTipsPresenter(this);
        entryButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                entryButton.setVisibility(View.VISIBLE);
                // Starts one button height below the final position and slides up into place.
                TranslateAnimation rotate_anim = new TranslateAnimation(0, 0, entryButton.getHeight(), 0);
                rotate_anim.setDuration(500);
                entryButton.setAnimation(rotate_anim);
                entryButton.getAnimation().start();
                showTips();
            }
        }, 100);
    }

    public ImageView getEntryButton() {
        return entryButton;
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        EventBus.getDefault().unregister(this);
        // tips exists only after bind, so onRefresh relies on bind having run first.
        tips.hide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        switch (event.type) {
            case KEYBOARD_WINDOW_SHOW:
                // The button is only hidden here; nothing in this class makes it visible again on
                // a later window show.
                if (AdManager.getInstance().shouldShowAds()) {
                    viewHelper.select(R.id.entry_image_button).hide();
                }
                break;
            case KEYBOARD_WINDOW_HIDE:
            case FUN_EMOJI_VIEW_SHOW:
            case FUN_WORD_VIEW_SHOW:
            case FUNCTION_SWITCH_SEARCH:
            case FUNCTION_CLEAN_NOTICE:
            case FUNCTION_HIDE_MORE_SUGGESTION:
                tips.hide();
                break;
        }
    }

    private void showTips() {
        // isShown needs the button and all its ancestors visible. The show events are logged even
        // when tips.show returns early because ads should show.
        if(entryButton.isShown()) {
            tips.show();
            // vip_toolbar 提示显示
            TraceLogger.logTraceEvent(LatinIME.getInstance(), "vip_layout_toolbar", "show", "show");
            AnalyticsManager.getInstance().logEventWithFlags("vip_layout_toolbar_show", (Bundle) null, 2);
        }
    }


    /**
     * Used by the tips popup so a tap on the tip behaves like a tap on the bar.
     */
    public ClickListener createClickListener(){
        return new ClickListener();
    }

    class ClickListener implements View.OnClickListener {
        /**
         * The private constructor means code outside this class gets instances only through
         * createClickListener.
         */
        private ClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Ignored while a theme is being tried, the same rule the Drarino entry uses.
            if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
                return;
            }

            openVip(view.getContext());
            // vip_toolbar 点击
            TraceLogger.logTraceEvent(LatinIME.getInstance(), "vip_layout_toolbar", "click", "click");
            AnalyticsManager.getInstance().logEventWithFlags("vip_layout_toolbar_click", (Bundle) null, 2);
        }
    }

    public void openVip(Context context) {
        // The keyboard window is hidden and the menu module closed before the VIP screen is
        // launched.
        LatinIME.getInstance().hideWindow();
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
        TrialManager.getInstance().recordClick(context);
        Intent intent = Vip2Activity.createSquareIntent(context, 2, "Page_Keyboard_Toolbar_Vip");
        // NEW_TASK is required to start an activity from a non-activity context such as the input
        // method service; CLEAR_TASK also clears any existing task of that activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        LatinIME.getInstance().startActivity(intent);
    }
}
