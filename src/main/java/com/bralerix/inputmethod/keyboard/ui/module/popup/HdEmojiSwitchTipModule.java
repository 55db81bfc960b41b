/*
 * Shows a tip popup placed just above the keyboard and suggestion strip, animates it in, and
 * dismisses it after five seconds or as soon as it is tapped. applyIntent must run before onShow,
 * because showTip uses the context and handler created there. onDestroy clears the handler so the
 * timed dismiss does not fire after teardown.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.helper.SuggestionStyler;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.voice.anim.AnimationHelper;
import com.bralerix.util2.NetworkUtils2;

public class HdEmojiSwitchTipModule extends Module implements View.OnClickListener {
    public static final String TAG = "b";
    private View tipView;
    private Context context;
    private Handler handler;

    @Override
    public View createView(ViewGroup parent) {
        tipView = View.inflate(parent.getContext(), R.layout.layout_pop_hd_emoji_switch_tip, null);
        tipView.setOnClickListener(this);
        return tipView;
    }

    @Override
    public void applyIntent(Intent data) {
        context = AppContext.getContext();
        // A Handler built without a Looper binds to the calling thread's Looper, so this must run
        // on a looper thread, and the timed dismiss runs on that same thread.
        handler = new Handler();
    }

    @Override
    public boolean isShown() {
        return tipView.isShown();
    }

    @Override
    public void onShow() {
        showTip();
    }

    private void showTip() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        // h1 is the tip height, h4 the combined height of the suggestion strip and keyboard, and
        // h5 a padding that pulls the tip back down.
        int h1 = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_fun_top_hd_emoji_switch_tip_height);
        int h2 = NetworkUtils2.getDisplayHeight(context);
        int h3 = NetworkUtils2.getTopOffset(tipView);
        int h4 = SuggestionStyler.getSuggestionStripHeight(context) + KeyboardSettings.getKeyboardHeight(context);
        int h5 = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_fun_top_hd_emoji_switch_padding_bottom);
        lp.height = h1;
        // Example: display 2000, offset 100, tip 120, strip plus keyboard 800, padding 20 gives
        // topMargin 2000 - 100 - 120 - 800 + 20 = 1000.
        lp.topMargin = h2 - h3 - h1 - h4 + h5;
        AnimationHelper.getInstance().animateShow(tipView, 100L, 300L);
        // Auto-dismiss after 5000 ms unless the tip is tapped first or onDestroy cancels the task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUiUtil.dismissModule(ModuleType.POPUP_HD_EMOJI_SWITCH_TIP);
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback on this handler, including the timed
        // dismiss.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        KeyboardUiUtil.dismissModule(ModuleType.POPUP_HD_EMOJI_SWITCH_TIP);
    }
}
